package com.zalvavik.zalvavik.module.watermark.model;

import java.util.ArrayList;

/** A page of saved watermarks, or the message of a save or delete. */
public class SavedWatermarkResponse {
    private ArrayList<SavedWatermarkResult> watermarkList;
    private String message;

    public ArrayList<SavedWatermarkResult> getWatermarkList() { return watermarkList; }
    public String getMessage() { return message; }
}
