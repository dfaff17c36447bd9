/*
 * Robolectric tests cover the reset and change password screen, sign-up with company search and
 * photo, the subscription screen and the language switch, all against the shared stub server. A
 * small HTTP helper posts form data straight to the server to create accounts, request and verify
 * codes and probe logins. This lets a test set up and check server state without going through the
 * UI. Each account gets an email built from the nanosecond clock, so accounts from other tests and
 * runs do not collide. pickCompany drives a second activity by hand: it pauses sign-up, builds the
 * search screen from the captured intent, then delivers the result and resumes sign-up.
 */
package com.zalvavik.zalvavik

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SearchCompanyActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SignupActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// J5 reset / change password, J6 sign-up (+ company search, photo), J7 subscription screen, J22 language.
@RunWith(RobolectricTestRunner::class)
class SignupJobsTest {

    /**
     * These bytes are written as the photo for both the gallery pick and the camera shot.
     */
    private val png = File("stubs/server/files/teal.png").readBytes()

    /**
     * Sends the pairs as a form body in which only the values are URL-encoded. For example,
     * "email" to "a b@x" becomes email=a+b%40x. The answer is parsed as JSON, and a non-JSON body
     * fails the test.
     */
    private fun post(path: String, vararg form: Pair<String, String>): JsonObject {
        val c = URL("http://127.0.0.1:${TestServer.server.port}$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { out ->
            out.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        }
        // For statuses of 400 and above, HttpURLConnection's inputStream throws, so the body is
        // read from errorStream.
        val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).reader().readText()
        return Gson().fromJson(body, JsonObject::class.java)
    }

    /** An account of this test's own (password "first1"); answers its id. */
    private fun newUser(email: String): String = post("/user/signup", "name" to "Own", "email" to email,
        "password" to "first1", "company_id" to "1", "farmasi_code" to "C1")["data"].asJsonObject["id"].asString

    private fun unique() = "u" + System.nanoTime() + "@example.com"
    /**
     * The tests expect 200 for a valid password and 400 for a wrong one.
     */
    private fun loginStatus(email: String, pw: String) = post("/user/login", "email" to email, "password" to pw)["status"].asInt
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text?.toString()
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    /**
     * Collects the text of every TextView under v, depth first. Buttons and EditTexts are included
     * because they are TextView subclasses.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * A null userId leaves the USER_ID extra off, which selects change mode. pw2 defaults to pw,
     * so the two fields match unless a test passes a different value.
     */
    private fun reset(userId: String?, pw: String, pw2: String = pw): ResetPasswordActivity {
        val a = Robolectric.buildActivity(ResetPasswordActivity::class.java,
            Intent().apply { userId?.let { putExtra(INTENT_EXTRAS.USER_ID, it) } }).setup().get()
        type(a, R.id.edt_new_pass, pw)
        type(a, R.id.edt_pass, pw2)
        click(a, R.id.tv_submit)
        return a
    }

    @Test
    fun resetWithUserIdAfterCodeOpensLogin() {
        val email = unique()
        newUser(email)
        // The code that forgotPassword issues is read back from the server and verified, which
        // returns the user id. The third test shows that a reset without this step is refused.
        post("/user/forgotPassword", "email" to email)
        val id = post("/user/verifyOtp", "email" to email, "otp" to TestServer.server.lastCode(email)!!)["data"]
            .asJsonObject["id"].asString
        val a = reset(id, "second2")
        assertEquals(a.getString(R.string.reset_password), text(a, R.id.tv_reset_pass_top))
        waitFor { dialogText() == "Your password has been reset" }
        dialogClick(R.id.tv_ok)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        // The new password logs in to home, while the old one now gets status 400.
        assertEquals(HomeActivity::class.java.name, logIn(email, "second2").component!!.className)
        assertEquals(400, loginStatus(email, "first1"))
    }

    @Test
    fun changeWithoutUserIdForLoggedInUserReturns() {
        val email = unique()
        newUser(email)
        logIn(email, "first1")
        val a = reset(null, "third3")
        assertEquals(a.getString(R.string.change_password), text(a, R.id.tv_reset_pass_top))
        waitFor { dialogText() == a.getString(R.string.change_pass_success) }
        dialogClick(R.id.tv_ok)
        assertTrue(a.isFinishing)
        // With no user id, success just finishes the screen and starts nothing.
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(200, loginStatus(email, "third3"))
    }

    @Test
    fun passwordChecksInOrderAndUnverifiedResetIsRefused() {
        val email = unique()
        val id = newUser(email)
        // The cases follow the screen's order of checks: blank, then invalid (surrounding spaces),
        // then mismatch. Each case runs on a new activity.
        for ((pw, pw2, msg) in listOf(Triple(" ", "", R.string.pass_empty_error),
                Triple(" ab12 ", " ab12 ", R.string.pass_invalid_error), Triple("abcdef", "abcdeg", R.string.pass_mismatch_error))) {
            val a = reset(id, pw, pw2)
            assertEquals(a.getString(msg), dialogText())
        }
        // no code verified: the server refuses, nothing opens, the old password stays
        val a = reset(id, "fourth4")
        // Waits until the latest dialog is no longer showing, then checks that nothing opened.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(200, loginStatus(email, "first1"))
    }

    /** Opens the company search from sign-up, as a user picks the company; the search screen is left paused-out. */
    private fun pickCompany(c: ActivityController<SignupActivity>, typed: String, id: String, name: String) {
        val signup = c.get()
        click(signup, R.id.view_company_name)
        // Keeps the start-for-result request so the search result can be routed back to it.
        val req = shadowOf(signup).nextStartedActivityForResult
        // Sign-up is paused, as it would be behind the search screen, and resumed only after the
        // result arrives.
        c.pause()
        val search = Robolectric.buildActivity(SearchCompanyActivity::class.java, req.intent).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rv_company)
        // Once loaded from the server, the unfiltered list holds 4 companies.
        waitFor { list.adapter?.itemCount == 4 }
        type(search, R.id.edt_company, "o")
        assertEquals(3, list.adapter!!.itemCount) // Zalva Studio, Photo House, Bella Cosmetics
        type(search, R.id.edt_company, typed)
        val adapter = list.adapter!!
        // The first row is created and bound straight from the adapter. single() then demands
        // exactly one text in it, the expected company name.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals(name, texts(holder.itemView).single())
        // Tapping the row must finish the search with RESULT_OK and the company id as an extra.
        holder.itemView.findViewById<View>(R.id.rl_main).performClick()
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals(id, shadowOf(search).resultIntent.getStringExtra(PrefsName.COMPANY_ID))
        // The result is handed to sign-up by hand before it resumes, so edt_company shows the name
        // on return.
        shadowOf(signup).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        c.resume()
        assertEquals(name, text(signup, R.id.edt_company))
    }

    private fun fillAndSubmit(a: SignupActivity, email: String): Intent {
        type(a, R.id.edt_name, "New User")
        type(a, R.id.edt_farmasi_code, "NEW01")
        type(a, R.id.edt_email, email)
        type(a, R.id.edt_pass, "signup1")
        a.findViewById<CheckBox>(R.id.cb_guidelines).isChecked = true
        // Clears the intents started earlier, such as the search or gallery, so the wait below
        // sees only the one that this submit starts.
        shadowOf(a).clearNextStartedActivities()
        click(a, R.id.tv_signup)
        var next: Intent? = null
        waitFor { next = shadowOf(a).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun signUpWithCompanyAndGalleryPhotoOpensSubscription() {
        // Reading TestServer.server starts the lazy stub server before any screen calls it.
        TestServer.server
        // typed before the company list has come: nothing to filter yet
        val early = Robolectric.buildActivity(SearchCompanyActivity::class.java).create().get()
        type(early, R.id.edt_company, "o")
        assertEquals(0, early.findViewById<RecyclerView>(R.id.rv_company).adapter!!.itemCount)
        val c = Robolectric.buildActivity(SignupActivity::class.java).setup()
        pickCompany(c, "STUDIO", "2", "Zalva Studio")
        // recreate rebuilds the activity as a configuration change would, so the name shown
        // afterwards proves the choice was kept.
        val a = c.recreate().get() // the screen turned: the picked company stays
        assertEquals("Zalva Studio", text(a, R.id.edt_company))
        click(a, R.id.iv_edit)
        dialogClick(R.id.tv_gallery)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The picked image is a file in the app's own folder, returned as a file URI, the way a
        // gallery answer would be.
        val picked = File(a.filesDir, "picked.png").apply { writeBytes(png) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val email = unique()
        val next = fillAndSubmit(a, email)
        assertEquals(SubscriptionActivity::class.java.name, next.component!!.className)
        assertEquals(PrefsName.SIGNUP, next.getStringExtra(PrefsName.FROM_WHERE))
        assertTrue(a.isFinishing)
        val prefs = PreferenceKeeper.getInstance()
        assertTrue(prefs.isLoggedIn)
        assertEquals(email, prefs.userEmail)
        assertTrue(prefs.userImage.startsWith("http")) // the server holds the sent photo
        assertEquals(200, loginStatus(email, "signup1"))
    }

    @Test
    fun cameraPhotoAfterPermissionIsSent() {
        TestServer.server
        val c = Robolectric.buildActivity(SignupActivity::class.java).setup()
        val a = c.get()
        pickCompany(c, "far", "1", "Farmasi")
        click(a, R.id.iv_edit)
        dialogClick(R.id.tv_camera)
        // no camera permission yet: asked (code 2), the camera starts only once it is granted
        assertEquals(2, shadowOf(a).lastRequestedPermission.requestCode)
        // Clears earlier starts so the next start-for-result read below is the camera.
        shadowOf(a).clearNextStartedActivities()
        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        // The permission callback is made by hand with request code 2; only after it does the
        // camera intent appear.
        a.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val shot = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // a cancelled camera keeps no photo; a taken one is written where the app asked
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_CANCELED, null)
        assertNull(a.mSelectedFile)
        val out = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo is written into the output URI that the app put on the camera intent. The OK
        // result carries no data, and the upload below still succeeds.
        a.contentResolver.openOutputStream(out)!!.use { it.write(png) }
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null)
        assertEquals(SubscriptionActivity::class.java.name, fillAndSubmit(a, unique()).component!!.className)
        assertTrue(PreferenceKeeper.getInstance().userImage.startsWith("http"))
    }

    @Test
    fun signUpChecksInOrderThenServerRefusal() {
        TestServer.server
        val c = Robolectric.buildActivity(SignupActivity::class.java).setup()
        val a = c.get()
        // Each check taps sign up with one more field filled, which fixes the order of errors:
        // company, name, code, empty email, invalid email, empty password, invalid password,
        // guidelines.
        fun check(msg: Int) {
            click(a, R.id.tv_signup)
            assertEquals(a.getString(msg), dialogText())
        }
        check(R.string.company_empty_error)
        pickCompany(c, "bella", "4", "Bella Cosmetics")
        check(R.string.name_empty_error)
        type(a, R.id.edt_name, "Ana")
        check(R.string.farmasi_code_empty_error)
        type(a, R.id.edt_farmasi_code, "C1")
        check(R.string.email_empty_error)
        // "ana@mail" is expected to fail the email check.
        type(a, R.id.edt_email, "ana@mail")
        check(R.string.email_invalid_error)
        type(a, R.id.edt_email, "demo@example.com")
        check(R.string.pass_empty_error)
        // " abc12 " is rejected and "abc123" is accepted.
        type(a, R.id.edt_pass, " abc12 ")
        check(R.string.pass_invalid_error)
        type(a, R.id.edt_pass, "abc123")
        check(R.string.guidelines_unchecked_error)
        a.findViewById<CheckBox>(R.id.cb_guidelines).isChecked = true
        click(a, R.id.tv_signup)
        waitFor { dialogText() == "This email is already registered" }
        assertFalse(a.isFinishing)
        assertFalse(PreferenceKeeper.getInstance().isLoggedIn)
    }

    @Test
    fun subscriptionShowsPlansAndRoutesByOrigin() {
        TestServer.server
        // With from null, the FROM_WHERE extra is put with a null value.
        fun open(from: String?) = Robolectric.buildActivity(SubscriptionActivity::class.java,
            Intent().putExtra(PrefsName.FROM_WHERE, from)).setup().get()
        // Returns the class that continue starts, or null when the screen only finishes.
        fun continueTo(a: Activity): String? {
            click(a, R.id.tv_continue)
            assertTrue(a.isFinishing)
            return shadowOf(a).nextStartedActivity?.component?.className
        }
        // Logged out and with no origin, continue leads to sign-up; with origin SIGNUP, it leads
        // to home.
        val beforeSignup = open(null)
        assertEquals(beforeSignup.getString(R.string.free_users_guideline), text(beforeSignup, R.id.tv_free_plan))
        assertEquals(beforeSignup.getString(R.string.pro_users_guideline), text(beforeSignup, R.id.tv_pro_plan))
        click(beforeSignup, R.id.tv_subscribe)
        val web = shadowOf(beforeSignup).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(BuildConfig.WEB_URL, web.dataString)
        assertEquals(SignupActivity::class.java.name, continueTo(beforeSignup))
        assertEquals(HomeActivity::class.java.name, continueTo(open(PrefsName.SIGNUP)))
        // Once logged in, a screen with no origin just finishes on continue.
        logIn()
        val fromProfile = open(null)
        click(fromProfile, R.id.tv_subscribe)
        assertEquals(Intent.ACTION_VIEW, shadowOf(fromProfile).nextStartedActivity.action)
        assertNull(continueTo(fromProfile))
        assertEquals(1, PreferenceKeeper.getInstance().userSubscription) // nothing here grants a plan
    }

    @Test
    fun spanishChosenOnLoginShowsOnRelaunchAndHome() {
        TestServer.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Choosing Spanish stores "es", finishes the login screen and starts a new intent for it.
        click(login, R.id.radio_spanish)
        assertEquals("es", PreferenceKeeper.getInstance().appLang)
        assertTrue(login.isFinishing)
        val next = shadowOf(login).nextStartedActivity
        // The login screen relaunched from that intent must show Spanish text and must not restart
        // itself again.
        val relaunched = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals("Iniciar sesión", text(relaunched, R.id.tv_login_top))
        assertFalse(relaunched.isFinishing) // no relaunch loop
        assertNull(shadowOf(relaunched).nextStartedActivity)
        // The intent returned by logIn is used to open home, whose tab texts must be in Spanish.
        val home = Robolectric.buildActivity(HomeActivity::class.java, logIn()).setup().get()
        assertTrue(texts(home.window.decorView).containsAll(listOf("Inicio", "Perfil")))
    }
}
