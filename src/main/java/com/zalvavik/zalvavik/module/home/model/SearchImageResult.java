package com.zalvavik.zalvavik.module.home.model;

import java.util.ArrayList;

/** A page of images carrying every searched tag. */
public class SearchImageResult {
    private ArrayList<ImageModel> images;

    public ArrayList<ImageModel> getImages() { return images; }
}
