package com.zalvavik.zalvavik

import android.os.Looper
import com.zalvavik.stubserver.StubServer
import org.junit.Assert.assertTrue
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
