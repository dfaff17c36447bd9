package com.zalvavik.zalvavik.utils;

import android.view.View;

/** A tap on a list item: the tapped view (its id tells which part) and the item's position. */
public interface ItemClickListener {
    void onItemClickListener(View view, int pos);
}
