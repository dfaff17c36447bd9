package com.zalvavik.zalvavik.utils;

/**
 * The camera / gallery chooser's answer. The dialog calls onCameraClick, onGalleryClick and
 * onRemove. An implementer overrides either onClick(isCamera) (+ onRemove) or the pair
 * onCameraClick / onGalleryClick; the other methods then keep these defaults.
 */
public interface IDialogUploadListener {

    /** Reached through the default onCameraClick / onGalleryClick; ignored unless overridden. */
    default void onClick(boolean isCamera) {
    }

    /** The chooser's remove row; ignored unless overridden. */
    default void onRemove() {
    }

    default void onCameraClick() {
        onClick(true);
    }

    default void onGalleryClick() {
        onClick(false);
    }
}
