/*
 * String keys that screens share. openSaveShare puts the captured file's path under
 * INTENT_EXTRAS.IMAGE_PATH, and the receiver must read the same key. PrefsName holds further keys;
 * a value arrives only when both sides use the same constant.
 */
package com.zalvavik.zalvavik.utils;

/** Keys of the extras screens pass to each other. */
public class AppConstant {

    public static class INTENT_EXTRAS {
        public static final String EMAIL = "email";
        public static final String USER_ID = "user_id";
        public static final String IMAGE_PATH = "image_path";
        public static final String IMAGE_URL = "image_url";
        public static final String CATEGORY_ID = "category_id";
        public static final String CATEGORY_NAME = "category_name";
        public static final String ACCESS_TO = "access_to";
    }

    public static class PrefsName {
        public static final String FROM_WHERE = "from_where";
        public static final String SIGNUP = "signup";
        public static final String COMPANY_ID = "company_id";
        public static final String COMPANY_NAME = "company_name";
    }
}
