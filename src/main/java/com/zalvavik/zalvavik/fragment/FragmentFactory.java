/*
 * Lazily built singleton that turns a tab type into a newly created fragment on every call.
 * getInstance is synchronized, so concurrent first calls still build a single instance.
 */
package com.zalvavik.zalvavik.fragment;

import androidx.fragment.app.Fragment;

import com.zalvavik.zalvavik.enums.EScreenType;
import com.zalvavik.zalvavik.module.home.fragment.HomeFragment;
import com.zalvavik.zalvavik.module.home.fragment.ProfileFragment;

/** Makes a fresh fragment for each home tab. */
public class FragmentFactory {
    private static FragmentFactory instance;

    public static synchronized FragmentFactory getInstance() {
        if (instance == null) {
            instance = new FragmentFactory();
        }
        return instance;
    }

    public Fragment getFragment(EScreenType screenType) {
        // A null screenType throws NullPointerException at this switch.
        switch (screenType) {
            case PROFILE_SCREEN:
                return new ProfileFragment();
            case HOME_SCREEN:
            // Any value other than PROFILE_SCREEN falls through to HomeFragment.
            default:
                return new HomeFragment();
        }
    }
}
