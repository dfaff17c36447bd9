package com.zalvavik.zalvavik.module.watermark.model;

/** A watermark the user saved on the server. */
public class SavedWatermarkResult {
    private String id;
    private String image;

    public String getId() { return id; }
    public String getImage() { return image; }
}
