package com.zalvavik.zalvavik.module.home.model;

/** A category or an image; accessTo 1 is free, 2 premium. */
public class ImageModel {
    private String id;
    private String name;
    private String image;
    private Integer accessTo;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public Integer getAccessTo() { return accessTo; }
}
