package com.zalvavik.zalvavik.module.home.model;

import java.util.ArrayList;

/** The tags an image search asks for. */
public class SearchImageReq {
    private ArrayList<String> tagtsList;

    public ArrayList<String> getTagtsList() { return tagtsList; }
    public void setTagtsList(ArrayList<String> tagtsList) { this.tagtsList = tagtsList; }
}
