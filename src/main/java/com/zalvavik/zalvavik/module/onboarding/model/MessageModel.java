package com.zalvavik.zalvavik.module.onboarding.model;

/** A plain answer: its message, and the id it concerns (the user id after a code check). */
public class MessageModel {
    private String message;
    private String id;

    public String getMessage() { return message; }
    public String getId() { return id; }
}
