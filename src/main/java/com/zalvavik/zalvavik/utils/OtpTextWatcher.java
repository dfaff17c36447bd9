/*
 * Each code box gets its own watcher holding the same ordered list of boxes. After an edit leaves
 * exactly one character in the box, focus moves to the next box in the list, and the last box
 * keeps focus.
 */
package com.zalvavik.zalvavik.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/** Watches one code box: once it holds a character, focus moves to the next box of boxes. */
public class OtpTextWatcher implements TextWatcher {
    private final EditText box;
    private final List<? extends EditText> boxes;

    public OtpTextWatcher(EditText box, List<? extends EditText> boxes) {
        this.box = box;
        this.boxes = boxes;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int index = boxes.indexOf(box);
        // An index of -1 (a box not in the list) or the last index stops here, and clearing a box
        // does not move focus back.
        if (s.length() == 1 && index >= 0 && index < boxes.size() - 1) {
            boxes.get(index + 1).requestFocus();
        }
    }
}
