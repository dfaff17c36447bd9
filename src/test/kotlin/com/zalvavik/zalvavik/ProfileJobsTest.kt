/*
 * Robolectric tests drive the profile tab inside the home screen and the separate edit-profile
 * screen against the stub server. They check only what a user can see, what is stored in prefs and
 * which intent is started next. The first test puts stale values in prefs so that a server refresh
 * becomes visible, then walks the tab's links and both answers of the logout dialog. The second
 * test runs on an account made for it, whose name and code the first assertion expects. It walks
 * the edit screen through each local validation error, a server refusal, a gallery photo and a
 * save whose stored image URL must serve back the same bytes.
 */
package com.zalvavik.zalvavik

import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalvavik.zalvavik.module.home.activity.ProfileActivity
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS
import com.zalvavik.zalvavik.utils.CustomTypefaceSpan
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

// Jobs J14, J15: the profile tab with logout, and the edit-profile screen.
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    @Test
    fun profileTabRefreshesLinksAndLogout() { // J14
        val home = home()
        // "Old" makes the wait below pass only after the tab has fetched and stored the server's
        // name; "en" is checked again after logout to show that logout keeps the language.
        prefs.userName = "Old"
        prefs.appLang = "en"
        home.findViewById<View>(R.id.ll_profile).performClick()
        waitFor { prefs.userName == "Demo User" } // refreshed from the server and stored
        val view = home.fragment()!!.requireView()
        fun click(id: Int) = view.findViewById<View>(id).performClick()
        val free = view.findViewById<TextView>(R.id.tv_free_user).text as Spanned
        // Takes the CustomTypefaceSpan that starts earliest in the free-user text, which must end
        // at character 12. minByOrNull gives null when there are no spans, and then the !! fails
        // the test.
        val heading = free.getSpans(0, free.length, CustomTypefaceSpan::class.java).minByOrNull { free.getSpanStart(it) }!!
        assertEquals(12, free.getSpanEnd(heading))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rl_text).visibility)
        // The web-link view is expected to start a mailto URI, and the mail link is expected to
        // start an ACTION_SENDTO intent.
        click(R.id.tv_web_link)
        assertEquals("mailto:support.first@mail.example", home.next()!!.data.toString())
        click(R.id.tv_gmail_link)
        assertEquals(Intent.ACTION_SENDTO, home.next()!!.action)
        click(R.id.tv_manage_account)
        assertEquals(ProfileActivity::class.java.name, home.next()!!.component!!.className)
        // The first logout tap only shows the warning dialog, and cancelling it must leave the
        // session logged in.
        click(R.id.tv_logout)
        assertEquals(home.getString(R.string.logout_warning), dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(prefs.isLoggedIn)
        // The second tap is confirmed: the token is cleared, the language stays, login is started
        // and home finishes.
        click(R.id.tv_logout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        assertFalse(prefs.isLoggedIn)
        assertNull(prefs.userAccessToken)
        assertEquals("en", prefs.appLang)
        assertEquals(LoginActivity::class.java.name, home.next()!!.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun editProfileValidatesSavesPhotoAndLinks() { // J15
        val email = ownAccount()
        logIn(email, "secret1")
        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val name = p.findViewById<EditText>(R.id.edt_name)
        val code = p.findViewById<EditText>(R.id.edt_farmasi_code)
        val mail = p.findViewById<EditText>(R.id.edt_email)
        val save = p.findViewById<TextView>(R.id.tv_save_changes)
        // The fields open filled from the account and are read-only at first.
        assertEquals(listOf("Own", "OWN1", email), listOf(name, code, mail).map { it.text.toString() })
        assertFalse(name.isEnabled)
        // The first tap on save only switches to edit mode: the fields become enabled and the
        // button text changes to save_changes.
        save.performClick()
        assertTrue(name.isEnabled && code.isEnabled && mail.isEnabled)
        assertEquals(p.getString(R.string.save_changes), save.text.toString())
        // Each case breaks one field and restores it afterwards, so the next case trips only its
        // own check. The name case uses " " to show that whitespace counts as empty.
        for ((field, value, error) in listOf(Triple(name, " ", R.string.name_empty_error),
                Triple(code, "", R.string.farmasi_code_empty_error), Triple(mail, "", R.string.email_empty_error),
                Triple(mail, "bad@", R.string.email_invalid_error))) {
            val kept = field.text.toString()
            field.setText(value)
            save.performClick()
            assertEquals(p.getString(error), dialogText())
            field.setText(kept)
        }
        // A well-formed but already used email passes the local checks, so the refusal comes from
        // the server and edit mode stays on.
        mail.setText("demo@example.com")
        save.performClick()
        waitFor { dialogText() == "This email is already registered" }
        assertTrue(name.isEnabled)
        val photo = File("stubs/server/files/red.png").readBytes()
        p.findViewById<View>(R.id.iv_edit).performClick()
        p.galleryPick(photo)
        assertArrayEquals(photo, p.mSelectedFile!!.readBytes())
        mail.setText(email)
        name.setText("New Name")
        save.performClick()
        // A successful save is detected by the fields turning read-only again.
        waitFor { !name.isEnabled }
        assertEquals(p.getString(R.string.profile_update_msg), dialogText())
        assertEquals(p.getString(R.string.edit), save.text.toString())
        assertEquals("New Name", prefs.userName)
        assertArrayEquals(photo, URL(prefs.userImage).readBytes()) // the server holds the sent photo
        p.findViewById<View>(R.id.tv_change_password).performClick()
        val change = p.next()!!
        assertEquals(ResetPasswordActivity::class.java.name, change.component!!.className)
        // Opened from the profile, the password screen gets no USER_ID extra. The sign-up tests
        // show that this puts it in change-password mode.
        assertFalse(change.hasExtra(INTENT_EXTRAS.USER_ID))
        p.findViewById<View>(R.id.tv_manage_subscription).performClick()
        assertEquals(SubscriptionActivity::class.java.name, p.next()!!.component!!.className)
    }
}
