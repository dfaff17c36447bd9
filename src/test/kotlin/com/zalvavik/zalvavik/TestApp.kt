package com.zalvavik.zalvavik

import androidx.core.content.FileProvider
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The application Robolectric runs the tests with (found by its name, Test + the manifest's App). Each test gets a
 * new data folder, so the FileProvider roots that androidx keeps in a static cache are dropped; after each test the
 * app's requests still under way answer before the next test begins.
 */
class TestApp : App(), TestLifecycleApplication {

    override fun onCreate() {
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
        super.onCreate()
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) = settle()
}
