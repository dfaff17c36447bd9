/*
 * Wraps one private SharedPreferences file in a single instance that init creates from the
 * application context. Each getter reads one key and falls back to null or false when the key is
 * absent. Each setter writes with apply(), which updates the in-memory values at once and saves to
 * disk in the background, so later reads in the same process see the new value. clearData wipes
 * everything except the language.
 */
package com.zalvavik.zalvavik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/** The stored session and settings, in the "zalvavik_prefs" SharedPreferences. App calls init() at start. */
public class PreferenceKeeper {
    private static final String PREFS_NAME = "zalvavik_prefs";
    private static final String KEY_ACCESS_TOKEN = "user_access_token";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_APP_LANG = "app_lang";
    private static final String KEY_LOGGED_IN = "is_logged_in";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_IMAGE = "user_image";
    private static final String KEY_FARMASI_CODE = "farmasi_code";
    private static final String KEY_SUBSCRIPTION = "user_subscription";

    /** Public because Kotlin reads it as PreferenceKeeper.instance (no property is made from a static getter). Set by init(). */
    public static PreferenceKeeper instance;

    /**
     * This is the application context from init, used only to read this package's version.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceKeeper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Each call replaces the instance with a new one over the same preferences file.
        instance = new PreferenceKeeper(context.getApplicationContext());
    }

    /** Null until init() has run. */
    public static PreferenceKeeper getInstance() {
        return instance;
    }

    public String getUserAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setUserAccessToken(String token) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public String getDeviceToken() {
        return prefs.getString(KEY_DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String token) {
        prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    /** The installed version name, sent with every request. */
    public String getAppVersion() {
        try {
            // Returns the versionName of this app's own package, or null if the package lookup
            // fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppLang() {
        return prefs.getString(KEY_APP_LANG, null);
    }

    public void setAppLang(String lang) {
        prefs.edit().putString(KEY_APP_LANG, lang).apply();
    }

    /** Kotlin reads and writes this as the property isLoggedIn. */
    public boolean getIsLoggedIn() {
        // Returns false when nothing has been stored yet.
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setIsLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public String getUserName() {
        return prefs.getString(KEY_USER_NAME, null);
    }

    public void setUserName(String name) {
        prefs.edit().putString(KEY_USER_NAME, name).apply();
    }

    public String getUserEmail() {
        return prefs.getString(KEY_USER_EMAIL, null);
    }

    public void setUserEmail(String email) {
        prefs.edit().putString(KEY_USER_EMAIL, email).apply();
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, null);
    }

    public void setUserId(String id) {
        prefs.edit().putString(KEY_USER_ID, id).apply();
    }

    public String getUserImage() {
        return prefs.getString(KEY_USER_IMAGE, null);
    }

    public void setUserImage(String image) {
        prefs.edit().putString(KEY_USER_IMAGE, image).apply();
    }

    public String getFarmasiCode() {
        return prefs.getString(KEY_FARMASI_CODE, null);
    }

    public void setFarmasiCode(String code) {
        prefs.edit().putString(KEY_FARMASI_CODE, code).apply();
    }

    /** The plan number, or null when none is stored. */
    public Integer getUserSubscription() {
        // The contains check tells an unset plan from a stored 0: unset returns null, while a
        // stored 0 returns 0.
        return prefs.contains(KEY_SUBSCRIPTION) ? prefs.getInt(KEY_SUBSCRIPTION, 0) : null;
    }

    public void setUserSubscription(Integer plan) {
        if (plan == null) {
            // Null removes the key rather than storing a number, so the getter returns null again.
            prefs.edit().remove(KEY_SUBSCRIPTION).apply();
        } else {
            prefs.edit().putInt(KEY_SUBSCRIPTION, plan).apply();
        }
    }

    /** Forgets the session and user; the chosen language stays. */
    public void clearData() {
        String lang = getAppLang();
        // The language is read before clear and put back in the same editor; the editor applies
        // clear first regardless of call order, so the language survives, and a null language
        // leaves the key unset.
        prefs.edit().clear().putString(KEY_APP_LANG, lang).apply();
    }
}
