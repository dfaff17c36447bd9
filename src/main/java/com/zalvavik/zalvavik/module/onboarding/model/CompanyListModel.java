package com.zalvavik.zalvavik.module.onboarding.model;

/** One company a user can sign up under. */
public class CompanyListModel {
    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
