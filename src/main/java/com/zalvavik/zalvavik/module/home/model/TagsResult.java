package com.zalvavik.zalvavik.module.home.model;

import java.util.ArrayList;

/** A page of tag suggestions. */
public class TagsResult {
    private ArrayList<TagModel> tags;

    public ArrayList<TagModel> getTags() { return tags; }
}
