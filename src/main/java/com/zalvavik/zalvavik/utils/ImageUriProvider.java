package com.zalvavik.zalvavik.utils;

import android.net.Uri;

/** Receives a picked or taken image: imagePath is the absolute path of a local copy, uri where it came from. */
public interface ImageUriProvider {
    void getImagePathWithUri(Object imagePath, Uri uri);
}
