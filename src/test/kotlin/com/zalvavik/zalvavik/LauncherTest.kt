/*
 * Checks which screen the launcher starts: launch builds SplashActivity, requires it to finish,
 * and returns the class name of the activity it started; logging in first stores a session, so the
 * second test expects HomeActivity.
 */
package com.zalvavik.zalvavik

import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// J1: the launcher opens the login screen when logged out and home when a session is stored.
@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    private fun launch(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash screen must finish itself, so it is not left behind the screen it opens.
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun loggedOutOpensLogin() {
        assertEquals(LoginActivity::class.java.name, launch())
    }

    @Test
    fun loggedInOpensHome() {
        // logIn has to lead to HomeActivity and leave a session stored, which the launch below
        // relies on.
        assertEquals(HomeActivity::class.java.name, logIn().component!!.className)
        assertEquals(HomeActivity::class.java.name, launch())
    }
}
