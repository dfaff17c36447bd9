/*
 * Holds helpers shared by the job tests in this package and the tests of the home screen, the
 * category lists, tag search and the own-photo pick, all against the test server. A login intent
 * starts HomeActivity; home then waits until the profile answer has put a fragment in
 * container_home and no progress dialog is showing. Lists are driven without a real scroll: tap
 * creates and binds a fresh view holder for one position and clicks it, and scrollToEnd lays the
 * list out at a fixed size twice so the app's scroll listener asks for the next page. The expected
 * counts come from the server's data, for example 20 categories on a first page and 26 in all.
 * Screens opened by a tap are checked through the next started intent and its extras.
 */
package com.zalvavik.zalvavik

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.firebase.iid.FirebaseInstanceId
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.module.home.activity.SearchImagesActivity
import com.zalvavik.zalvavik.module.home.activity.ViewAllCategoriesActivity
import com.zalvavik.zalvavik.module.home.fragment.HomeFragment
import com.zalvavik.zalvavik.module.home.fragment.ProfileFragment
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The !! makes a test fail at once if the preference store has not been created yet.
 */
internal val prefs get() = PreferenceKeeper.getInstance()!!

/** Setup only: a new account (plan 1) through the server's sign-up; the tests then log in with it through the app. */
internal fun ownAccount(): String {
    // nanoTime makes each email unique, so repeated runs never sign up an address the server
    // already holds.
    val email = "c${System.nanoTime()}@example.com"
    val c = URL("http://localhost:${TestServer.server.port}/user/signup").openConnection() as HttpURLConnection
    // Setting doOutput makes HttpURLConnection send a POST with the form below as its body.
    c.doOutput = true
    c.outputStream.use { it.write("name=Own&email=$email&password=secret1&company_id=1&farmasi_code=OWN1".toByteArray()) }
    // Only the status is checked; the body is not read because the account is later reached by
    // email and password.
    assertEquals(200, c.responseCode)
    return email
}

/** Waits until no progress dialog covers the screen (a user taps only then). */
internal fun loaded() = waitFor { ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.progress_bar) != null } }

/**
 * This is null until the first fragment transaction has run, which is what home waits on.
 */
internal fun HomeActivity.fragment() = supportFragmentManager.findFragmentById(R.id.container_home)

/** HomeActivity opened by a login, once its profile answer has put a fragment in and that has loaded. */
internal fun home(login: Intent = logIn()): HomeActivity {
    // The login intent is passed in so the activity starts exactly as a login would start it.
    val home = Robolectric.buildActivity(HomeActivity::class.java, login).setup().get()
    // Waiting for the fragment first matters because loaded could otherwise pass before its
    // progress dialog has appeared.
    waitFor { home.fragment() != null }
    loaded()
    return home
}

/**
 * Reading the intent removes it from the queue, so a second call gives the next started screen or
 * null.
 */
internal fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

internal fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message)?.text?.toString()

/** Picks the camera / gallery row of the chooser now showing and answers the screen it starts with [result]. */
internal fun Activity.choose(row: Int, result: Intent?, before: (Intent) -> Unit = {}) {
    // The chooser is the most recently shown dialog, and row is the id of the camera or gallery
    // entry in it.
    ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
    // This takes the started request together with its request code, which receiveResult needs to
    // route the answer.
    val started = shadowOf(this).nextStartedActivityForResult
    // The hook runs before the result arrives, so a caller can check the intent's action or write
    // the camera's output file first.
    before(started.intent)
    // A camera answer passes null data, because the photo is already in the file the app chose.
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, result)
}

/**
 * Answers the gallery request with a content Uri whose stream gives exactly bytes.
 */
internal fun Activity.galleryPick(bytes: ByteArray) {
    // The Uri ends in the byte count, so a 4-byte photo becomes .../media/4.
    val uri = Uri.parse("content://media/external/images/media/${bytes.size}")
    // The shadow resolver returns these bytes when the app opens that Uri, and the app copies the
    // photo from there.
    shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
    choose(R.id.tv_gallery, Intent().setData(uri)) { assertEquals(Intent.ACTION_PICK, it.action) }
}

private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
/**
 * -1 stands for no adapter yet, so a wait on a real count cannot pass before the list is wired up.
 */
private fun RecyclerView.count() = adapter?.itemCount ?: -1

/** Taps view [id] of the item at [pos] as the list's adapter binds it. */
private fun RecyclerView.tap(pos: Int, id: Int = 0) {
    // Tapping waits until no progress dialog is showing, as a user only taps then.
    loaded()
    @Suppress("UNCHECKED_CAST") val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // A holder is created and bound for pos directly, so the tap works on items that are not laid
    // out on screen, and the listeners set while binding fire on click.
    val holder = a.createViewHolder(this, a.getItemViewType(pos))
    a.bindViewHolder(holder, pos)
    (if (id == 0) holder.itemView else holder.itemView.findViewById(id)).performClick()
}

/** Lays the list out at the top, then scrolled to its last item, as a user's scroll does; the app's listener pages. */
private fun RecyclerView.scrollToEnd() {
    // Both measure specs are exact, so the list always gets a 480 x 300 px box however big its
    // items are.
    val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
    // The first pass lays the list out at the top; the second scrolls to the last item and lays
    // out again, and this change of scroll position is what lets the app's scroll listener load
    // the next page.
    repeat(2) {
        if (it == 1) scrollToPosition(count() - 1)
        measure(spec(480), spec(300))
        layout(0, 0, 480, 300)
    }
}

/**
 * The title extra is "Title " plus the id, so the screen's title can be checked against the id
 * given here.
 */
private fun categoryImages(id: String, access: Int) = Robolectric.buildActivity(CategoryImagesActivity::class.java,
    Intent().putExtra(INTENT_EXTRAS.CATEGORY_ID, id).putExtra(INTENT_EXTRAS.CATEGORY_NAME, "Title $id")
        .putExtra(INTENT_EXTRAS.ACCESS_TO, access)).setup().get()

private fun assertOpened(from: Activity, screen: Class<*>, vararg extras: Pair<String, Any?>) {
    // Consumes the next started intent and fails if nothing was started.
    val intent = from.next()!!
    assertEquals(screen.name, intent.component!!.className)
    // Only the keys given are checked; with none, only the target class is compared, and extras!!
    // fails if the intent has no extras at all.
    for ((k, v) in extras) assertEquals(v, intent.extras!!.get(k))
}

// Jobs J8-J13: home screen, categories, category images, tag search, own photo.
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val server = TestServer.server
    /**
     * Image URLs on the server start with this base, so expected extras add a file name such as
     * "red.png".
     */
    private val files = "http://localhost:${server.port}/files/"

    @Test
    fun homeScreenTabsAndPushToken() { // J8
        // home() logs in, so the push token has to be stored and sent as part of that start.
        val home = home()
        assertTrue(home.fragment() is HomeFragment)
        // The expected token is the one Firebase hands to the app in this test run.
        val token = FirebaseInstanceId.getInstance().instanceId.result.token
        assertEquals(token, prefs.deviceToken)
        assertEquals(token, server.lastHeaders("/home/categories")["deviceToken"]) // this test's request, sent after
        home.findViewById<View>(R.id.ll_profile).performClick()
        // Switching tabs replaces the fragment in the same container, so the test waits for the
        // new type.
        waitFor { home.fragment() is ProfileFragment }
        loaded()
        home.findViewById<View>(R.id.ll_home).performClick()
        waitFor { home.fragment() is HomeFragment }
        // the profile request refused (an expired session): the screen still sets itself up
        prefs.userAccessToken = "expired"
        // This activity is started with no login intent, so it runs only on the stored session.
        val refused = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        loaded()
        assertTrue(refused.fragment() is HomeFragment)
    }

    @Test
    fun changedPlanIsStoredAndRestartsHomeThenUnlocksPremium() { // J8 rule, J9 and J11 on plan 2
        val email = ownAccount()
        val login = logIn(email, "secret1")
        // The plan is raised after login, so the stored plan (1) and the server's profile answer
        // (2) differ when HomeActivity starts.
        server.setPlan(email, 2)
        val first = Robolectric.buildActivity(HomeActivity::class.java, login).setup().get()
        // On a changed plan the first home screen finishes without putting in a fragment and
        // starts a new one.
        waitFor { first.isFinishing }
        assertEquals(2, prefs.userSubscription)
        assertNull(first.fragment())
        // The new home screen is started from the intent the first one launched, as the system
        // would do.
        val home = home(first.next()!!)
        val view = home.fragment()!!.requireView()
        // On plan 2 the new-release card opens its category, cat25, directly instead of showing
        // the subscribe dialog.
        view.findViewById<View>(R.id.cv_new_release).performClick()
        assertOpened(home, CategoryImagesActivity::class.java, INTENT_EXTRAS.CATEGORY_ID to "cat25")
        // Access level 2 marks a premium category; on plan 2 its first image opens the design
        // screen.
        val premium = categoryImages("cat4", 2)
        waitFor { premium.rv(R.id.rv_images).count() == 3 }
        premium.rv(R.id.rv_images).tap(0, R.id.iv_images)
        assertOpened(premium, DesignActivity::class.java, INTENT_EXTRAS.IMAGE_URL to files + "red.png")
    }

    @Test
    fun homeCategoriesSearchViewAllAndFreePlanNewRelease() { // J9
        val home = home()
        val view = home.fragment()!!.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.rv_photo_library)
        // The grid is expected to hold all 26 categories.
        waitFor { grid.count() == 26 }
        assertEquals("Hey Demo User,", view.findViewById<TextView>(R.id.tv_name).text.toString())
        // The category grid has two columns.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals("New Collection", view.findViewById<TextView>(R.id.tv_category).text.toString())
        view.findViewById<View>(R.id.tv_search).performClick()
        assertOpened(home, SearchImagesActivity::class.java)
        view.findViewById<View>(R.id.tv_view_all_photo_lib).performClick()
        assertOpened(home, ViewAllCategoriesActivity::class.java)
        // Position 3 is the fourth category, cat4 "Makeup", which carries access level 2.
        grid.tap(3)
        assertOpened(home, CategoryImagesActivity::class.java, INTENT_EXTRAS.CATEGORY_ID to "cat4",
            INTENT_EXTRAS.CATEGORY_NAME to "Makeup", INTENT_EXTRAS.ACCESS_TO to 2)
        // On the free plan the new-release card shows a subscribe dialog naming the collection
        // instead of opening it.
        view.findViewById<View>(R.id.cv_new_release).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("New Collection", dialog.findViewById<TextView>(R.id.tv_cat_name).text.toString())
        dialog.findViewById<View>(R.id.tv_subscribe).performClick()
        // Subscribe opens the app's web address.
        assertEquals(Uri.parse(BuildConfig.WEB_URL), home.next()!!.data)
        // tabs changed before their answers come: a late answer finds its tab gone
        for (tab in listOf(R.id.ll_home, R.id.ll_profile, R.id.ll_home)) {
            home.findViewById<View>(tab).performClick()
            // executePendingTransactions applies each tab switch at once, so all three happen
            // before any answer for them arrives.
            home.supportFragmentManager.executePendingTransactions()
        }
        settle()
        assertTrue(home.fragment() is HomeFragment)
    }

    @Test
    fun allCategoriesPageOnScroll() { // J10
        // logIn is called only for the session it stores; the intent it returns is not used here.
        logIn()
        // The controller is kept so the lifecycle can be driven again later in the test.
        val screen = Robolectric.buildActivity(ViewAllCategoriesActivity::class.java).setup()
        val all = screen.get()
        val list = all.rv(R.id.rv_categories)
        // The first page holds 20 of the 26 categories.
        waitFor { list.count() == 20 }
        list.scrollToEnd()
        // Scrolling to the end loads the remaining 6.
        waitFor { list.count() == 26 }
        assertEquals(View.GONE, all.findViewById<View>(R.id.tv_no_data).visibility)
        // Index 24 is the 25th category, cat25.
        list.tap(24)
        assertOpened(all, CategoryImagesActivity::class.java, INTENT_EXTRAS.CATEGORY_ID to "cat25",
            INTENT_EXTRAS.ACCESS_TO to 2)
        // back from the category screen: the first page again, then the same paging
        screen.pause().stop().restart().start().resume()
        loaded()
        // Right after returning, the list holds the first page only, 20 items, and does not keep
        // the 26.
        assertEquals(20, list.count())
        list.scrollToEnd()
        waitFor { list.count() == 26 }
    }

    @Test
    fun categoryImagesPageOnScrollPremiumNeedsProAndEmpty() { // J11
        logIn()
        // cat1 has access level 1, a free category.
        val free = categoryImages("cat1", 1)
        assertEquals("Title cat1", free.findViewById<TextView>(R.id.tv_title).text.toString())
        val grid = free.rv(R.id.rv_images)
        waitFor { grid.count() == 20 }
        // The image grid is staggered with two columns.
        assertEquals(2, (grid.layoutManager as StaggeredGridLayoutManager).spanCount)
        grid.scrollToEnd()
        // The second page adds the last 5 of cat1's 25 images.
        waitFor { grid.count() == 25 }
        // The second image of cat1 is blue.png.
        grid.tap(1, R.id.iv_images)
        assertOpened(free, DesignActivity::class.java, INTENT_EXTRAS.IMAGE_URL to files + "blue.png")
        // A premium category (access 2) opened on the free plan.
        val premium = categoryImages("cat4", 2)
        waitFor { premium.rv(R.id.rv_images).count() == 3 }
        premium.rv(R.id.rv_images).tap(0, R.id.iv_images)
        // A premium image on the free plan shows the pro_plan message and starts nothing.
        assertEquals(premium.getString(R.string.pro_plan), dialogText())
        assertNull(premium.next())
        // cat26 has no images, so the screen shows the no-data text and hides the grid.
        val empty = categoryImages("cat26", 1)
        waitFor { empty.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.rv(R.id.rv_images).visibility)
    }

    @Test
    fun searchByEveryPickedTag() { // J12
        logIn()
        val s = Robolectric.buildActivity(SearchImagesActivity::class.java).setup().get()
        val field = s.findViewById<EditText>(R.id.edt_search)
        val suggestions = s.rv(R.id.rv_tags_suggestion)
        val picked = s.rv(R.id.rv_tags)
        val images = s.rv(R.id.rv_images)
        // Types a prefix, waits for the suggestions to show, checks their count and picks the
        // first one.
        fun pick(typed: String, tags: Int) {
            field.setText(typed)
            waitFor { suggestions.visibility == View.VISIBLE }
            assertEquals(tags, suggestions.count())
            suggestions.tap(0)
        }
        // a tag picked offline finds nothing; removing it leaves nothing to clear
        val network = shadowOf(s.getSystemService(ConnectivityManager::class.java))
        val online = s.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        field.setText("su")
        waitFor { suggestions.visibility == View.VISIBLE }
        // With no active network the pick below cannot load any images.
        network.setActiveNetworkInfo(null)
        suggestions.tap(0)
        network.setActiveNetworkInfo(online)
        // Tapping a picked tag removes it, leaving no tags.
        picked.tap(0)
        assertEquals(0, picked.count())
        pick("su", 2) // summer, sunset
        // A pick clears the search field.
        assertEquals("", field.text.toString())
        // The first page holds 20 of the 64 images tagged summer.
        waitFor { images.count() == 20 } // 64 carry "summer"
        images.scrollToEnd()
        // Scrolling loads a second page of 20, giving 40.
        waitFor { images.count() == 40 }
        pick("sun", 1)
        // Adding sunset narrows the results to the 5 images with both tags.
        waitFor { images.count() == 5 } // summer + sunset
        // The first of the five is premium, so the free plan shows the pro_plan message.
        images.tap(0, R.id.iv_images) // premium
        assertEquals(s.getString(R.string.pro_plan), dialogText())
        // The third image is purple.png and free, so it opens the design screen.
        images.tap(2, R.id.iv_images)
        assertOpened(s, DesignActivity::class.java, INTENT_EXTRAS.IMAGE_URL to files + "purple.png")
        pick("summer", 1) // already picked: nothing happens
        assertEquals("summer", field.text.toString())
        assertEquals(2, picked.count())
        pick("bea", 1) // beach: no image has all three
        waitFor { s.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, images.visibility)
        // Index 2 is beach, the third tag picked; removing it brings back the 5 images.
        picked.tap(2)
        waitFor { images.visibility == View.VISIBLE && images.count() == 5 }
        // Removing summer leaves only sunset, which matches 8 images.
        picked.tap(0)
        waitFor { images.count() == 8 } // sunset
        // Removing the last tag empties the results at once, with no wait for an answer.
        picked.tap(0)
        assertEquals(0, images.count())
    }

    @Test
    fun cameraRollPhotoOpensDesign() { // J13
        val home = home()
        // Four arbitrary bytes are enough, because this step only copies them into a file.
        val photo = byteArrayOf(1, 2, 3, 4)
        home.findViewById<View>(R.id.ll_camera_roll).performClick()
        home.galleryPick(photo)
        val picked = home.next()!!
        assertEquals(DesignActivity::class.java.name, picked.component!!.className)
        // The design screen gets a local file holding exactly the picked bytes.
        assertArrayEquals(photo, java.io.File(picked.getStringExtra(INTENT_EXTRAS.IMAGE_PATH)!!).readBytes())
        // With CAMERA granted, the camera row starts the capture without asking for permission.
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        home.findViewById<View>(R.id.ll_camera_roll).performClick()
        var shot: java.io.File? = null
        home.choose(R.id.tv_camera, null) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, it.action)
            // The app has already made exactly one camera_ file under cacheDir/images for the
            // capture; writing into it acts as the camera.
            shot = home.cacheDir.resolve("images").listFiles { f -> f.name.startsWith("camera_") }!!.single()
            shot!!.writeBytes(photo)
        }
        // The design screen gets the path of that same camera file.
        assertOpened(home, DesignActivity::class.java, INTENT_EXTRAS.IMAGE_PATH to shot!!.absolutePath)
    }
}
