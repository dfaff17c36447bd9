package com.zalvavik.zalvavik;

import android.app.Application;

import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager;
import com.zalvavik.zalvavik.utils.PreferenceKeeper;

/** Sets up what every screen expects once the app runs: the stored preferences and the current-activity tracking. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceKeeper.init(this);
        GalleryCameraHandlingManager.register(this);
    }
}
