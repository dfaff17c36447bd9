package com.zalvavik.zalvavik.enums;

/** The home screen's tabs; HomeActivity picks them by ordinal. */
public enum EScreenType {
    HOME_SCREEN,
    PROFILE_SCREEN
}
