/*
 * Payload holder shared by several endpoints; Gson fills only the keys each answer sends and
 * leaves the others null.
 */
package com.zalvavik.zalvavik.module.home.model;

import java.util.ArrayList;

/** Home, category and category-image pages. */
public class HomeCategoriesResult {
    private ArrayList<ImageModel> list;
    /**
     * A single item, unlike the three lists.
     */
    private ImageModel newRelease;
    private ArrayList<ImageModel> categoryList;
    private ArrayList<ImageModel> images;

    public ArrayList<ImageModel> getList() { return list; }
    public ImageModel getNewRelease() { return newRelease; }
    public ArrayList<ImageModel> getCategoryList() { return categoryList; }
    public ArrayList<ImageModel> getImages() { return images; }
}
