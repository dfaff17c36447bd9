/*
 * Routes the launch to home or login and finishes itself, so Back from the next screen leaves the
 * app instead of returning here.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.os.Bundle
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.utils.PreferenceKeeper

// The launcher: a stored session opens home, otherwise the login screen.
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing PreferenceKeeper instance counts as logged out, because null == true is false.
        if (PreferenceKeeper.getInstance()?.isLoggedIn == true) {
            launchActivity(HomeActivity::class.java)
        } else {
            launchActivity(LoginActivity::class.java)
        }
        finish()
    }
}
