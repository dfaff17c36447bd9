package com.zalvavik.zalvavik

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity
import com.zalvavik.stubserver.StubServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The stub API server on the app's base-URL port, started once for the whole test run. */
object TestServer {
    val server: StubServer by lazy {
        StubServer(System.getProperty("api.port", "18080").toInt()).also {
            it.start()
            Runtime.getRuntime().addShutdownHook(Thread { it.stop() })
        }
    }
}

/** Runs the main looper until [done] holds (network answers arrive on it), failing after [ms]. */
fun waitFor(ms: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!done()) {
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Logs in through LoginActivity against the stub server, as a user does; answers the screen it opens next. */
fun logIn(email: String = "demo@example.com", password: String = "secret1"): Intent {
    TestServer.server
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.edt_email).setText(email)
    login.findViewById<EditText>(R.id.edt_pass).setText(password)
    login.findViewById<View>(R.id.tv_login).performClick()
    var next: Intent? = null
    waitFor { next = shadowOf(login).nextStartedActivity; next != null }
    return next!!
}

/** Lets the app's requests under way answer within this test: a late answer would reach the next test's looper. */
internal fun settle() = waitFor {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp http") }
}
