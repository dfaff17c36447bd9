package com.zalvavik.zalvavik

import com.google.firebase.iid.FirebaseInstanceId
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// J21: ApiInterceptor, registered by ApiClient, adds the app's headers to every request the screens make.
@RunWith(RobolectricTestRunner::class)
class ApiHeadersJobTest {

    @Test
    fun everyRequestCarriesTheAppHeaders() {
        val server = TestServer.server
        logIn()
        val login = server.lastHeaders("/user/login")
        assertNull(login["Authorization"])
        assertNull(login["deviceToken"])

        val prefs = PreferenceKeeper.getInstance()!!
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // profile first (logged in, no push token yet), then home's categories once the token is stored
        waitFor { server.lastHeaders("/home/categories")["Authorization"] == prefs.userAccessToken }
        val profile = server.lastHeaders("/user/profile")
        val home = server.lastHeaders("/home/categories")
        assertEquals(prefs.userAccessToken, profile["Authorization"])
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result.token, prefs.deviceToken)
        assertEquals(prefs.deviceToken, home["deviceToken"])
        for (h in listOf(login, profile, home)) {
            assertEquals("1.0", h["version"])
            assertEquals("2", h["platform"])
            assertEquals("1", h["appId"])
        }
    }
}
