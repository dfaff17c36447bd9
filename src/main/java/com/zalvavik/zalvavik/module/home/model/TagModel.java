package com.zalvavik.zalvavik.module.home.model;

/** A tag images are searched by. */
public class TagModel {
    private String tag;

    public String getTag() { return tag; }
}
