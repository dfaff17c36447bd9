/*
 * Tests logging in, the forgot-password request and the code check, each by driving its screen
 * against the test server. The helpers click and type through view ids, read the message of the
 * latest dialog, and take the next started intent off the shadow's queue. post talks to the server
 * directly for setup only, creating own accounts through newUser or issuing reset codes, so each
 * test owns its email and codes. The code screen is opened with an email extra, and its four boxes
 * take one digit each in order; the latest issued code comes from the server through lastCode.
 */
package com.zalvavik.zalvavik

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.module.onboarding.activity.ForgotPasswordActivity
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity
import com.zalvavik.zalvavik.module.onboarding.activity.OtpVerificationActivity
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

// J2 log in, J3 forgot password, J4 verify the code: each from its screen against the stub server.
@RunWith(RobolectricTestRunner::class)
class LoginForgotCodeJobsTest {

    /**
     * ?. after getLatestDialog makes this return null when no dialog has been shown yet.
     */
    private fun dialogText() =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text?.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

    /** Setup only: a direct POST to the server (own accounts, password codes); answers the body. */
    private fun post(path: String, form: String): String {
        val c = URL("http://localhost:${TestServer.server.port}/$path").openConnection() as HttpURLConnection
        // The method is set to POST explicitly, as well as through doOutput.
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        // Reading inputStream throws for error statuses, so a failed setup call stops the test
        // here.
        return c.inputStream.bufferedReader().readText()
    }

    /** A new account of this test's own; answers its id. */
    private fun newUser(email: String): String {
        val answer = post("user/signup", "name=Code&email=$email&password=secret1&company_id=1&farmasi_code=C1")
        // Takes the first "id":"..." of word characters in the answer; in {"id":"u7",...} it
        // yields u7. The !! fails if the answer has no such id.
        return Regex("\"id\":\"(\\w+)\"").find(answer)!!.groupValues[1]
    }

    private fun otpScreen(email: String): Activity {
        val intent = Intent().putExtra(INTENT_EXTRAS.EMAIL, email)
        return Robolectric.buildActivity(OtpVerificationActivity::class.java, intent).setup().get()
    }

    /**
     * Digit i of a code goes into boxes[i].
     */
    private val boxes = listOf(R.id.edt_otp1, R.id.edt_otp2, R.id.edt_otp3, R.id.edt_otp4)

    @Test
    fun loginStoresSessionAndOpensHome() {
        assertEquals(HomeActivity::class.java.name, logIn().component!!.className)
        val p = PreferenceKeeper.getInstance()!!
        assertTrue(p.isLoggedIn)
        // These are the server's demo account values, stored after login.
        assertEquals(listOf("Demo User", "demo@example.com", "u1", "DEMO01"), listOf(p.userName, p.userEmail, p.userId, p.farmasiCode))
        // The demo account is on plan 1.
        assertEquals(1, p.userSubscription)
        assertNotNull(p.userAccessToken)
    }

    @Test
    fun loginChecksInOrderThenShowsServerMessage() {
        // Only reads the server property, so whatever that access sets up happens before the
        // screen is built.
        TestServer.server
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun submit(email: String, pass: String): String? {
            a.type(R.id.edt_email, email)
            a.type(R.id.edt_pass, pass)
            a.click(R.id.tv_login)
            return dialogText() // a request would put the progress dialog on top
        }
        // The checks run in order: a blank email (spaces only) fails first, then a blank password,
        // then a password that is too short, as "12345" is.
        assertEquals(a.getString(R.string.email_empty_error), submit(" ", "secret1"))
        assertEquals(a.getString(R.string.pass_empty_error), submit("demo@example.com", "  "))
        assertEquals(a.getString(R.string.pass_invalid_error), submit("demo@example.com", "12345"))
        // A well-formed but wrong password passes every local check and reaches the server.
        submit("demo@example.com", "secret2")
        waitFor { dialogText() == "Invalid email or password" }
        // A refused login starts no screen and stores no token.
        assertNull(a.next())
        assertNull(PreferenceKeeper.getInstance()!!.userAccessToken)
    }

    @Test
    fun loginEyeAndLinks() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val pass = a.findViewById<EditText>(R.id.edt_pass)
        // The eye toggles the field between plain text and a password field and swaps the end
        // drawable (index 2) between eye_hide and eye.
        a.click(R.id.view_eye)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_NORMAL, pass.inputType)
        assertEquals(R.drawable.eye_hide, shadowOf(pass.compoundDrawables[2]).createdFromResId)
        a.click(R.id.view_eye)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.inputType)
        assertEquals(R.drawable.eye, shadowOf(pass.compoundDrawables[2]).createdFromResId)

        a.click(R.id.tv_forgot_pass)
        assertEquals(ForgotPasswordActivity::class.java.name, a.next()!!.component!!.className)
        a.click(R.id.tv_signup)
        assertEquals(SubscriptionActivity::class.java.name, a.next()!!.component!!.className)
        // The mail link sends to the address shown in the view.
        a.click(R.id.tv_email_us)
        val mail = a.next()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + a.findViewById<TextView>(R.id.tv_email_us).text, mail.dataString)
        a.click(R.id.tv_web_link)
        val web = a.next()!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(BuildConfig.WEB_URL, web.dataString)
    }

    @Test
    fun forgotPasswordIssuesCodeAndOpensVerification() {
        // A fixed address, known only to this test.
        val email = "forgot-j3@example.com"
        newUser(email)
        val a = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        // Submitting an empty field fails locally, before any request.
        a.click(R.id.tv_submit)
        assertEquals(a.getString(R.string.email_empty_error), dialogText())
        a.type(R.id.edt_email, "nobody@example.com")
        a.click(R.id.tv_submit)
        waitFor { dialogText() == "No account is registered with this email" }
        assertNull(a.next())

        // The spaces around the email are trimmed: the extra below must equal the bare address.
        a.type(R.id.edt_email, " $email ")
        a.click(R.id.tv_submit)
        var next: Intent? = null
        // The lambda stores each result, so next keeps the first started intent the wait finds.
        waitFor { next = a.next(); next != null }
        assertEquals(OtpVerificationActivity::class.java.name, next!!.component!!.className)
        assertEquals(email, next!!.getStringExtra(INTENT_EXTRAS.EMAIL))
        // The server issued a 4-digit code for this email.
        assertEquals(4, TestServer.server.lastCode(email).length)
    }

    @Test
    fun codeBoxesTimerAndResend() {
        val email = "timer-j4@example.com"
        newUser(email)
        post("user/forgotPassword", "email=$email")
        val a = otpScreen(email)
        val box = boxes.map { a.findViewById<EditText>(it) }
        box[0].setText("1")
        // Typing one digit moves focus to the next box.
        assertTrue(box[1].isFocused)
        box[1].setText("2")
        assertTrue(box[2].isFocused)
        box[3].requestFocus()
        // Delete in an empty last box moves focus back past empty boxes to the last one holding a
        // digit.
        box[3].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) // 4 and 3 empty: back to 2
        assertTrue(box[1].isFocused)

        val timer = a.findViewById<TextView>(R.id.tv_timer)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(60)) // the first tick came a few ms after the screen opened
        // After 60 of the two minutes, a little under 60 s remain, which shows as 00:59.
        assertEquals("00:59", timer.text.toString())
        val first = TestServer.server.lastCode(email)
        a.click(R.id.tv_resend_code)
        // While the timer runs, resend sends nothing, so no progress dialog ever appears.
        assertNull(ShadowDialog.getLatestDialog()) // still counting: nothing sent
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals("00:00", timer.text.toString())
        a.click(R.id.tv_resend_code)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // Either value is accepted, depending on whether a tick has run since the resend.
        assertTrue(timer.text.toString() in setOf("02:00", "01:59")) // counting again from two minutes
        // A resend issues a new code.
        assertNotEquals(first, TestServer.server.lastCode(email))
    }

    @Test
    fun codeChecksThenOpensResetWithUserId() {
        val email = "verify-j4@example.com"
        val id = newUser(email)
        post("user/forgotPassword", "email=$email")
        val a = otpScreen(email)
        fun submit(code: String) {
            code.forEachIndexed { i, c -> a.type(boxes[i], c.toString()) }
            a.click(R.id.tv_submit)
        }
        submit("")
        // An empty code fails locally with otp_empty_error.
        assertEquals(a.getString(R.string.otp_empty_error), dialogText())
        val code = TestServer.server.lastCode(email)
        // The wrong code is picked so that it can never equal the real one.
        submit(if (code == "0000") "1111" else "0000")
        waitFor { dialogText() == "Invalid verification code" }
        assertNull(a.next())
        submit(code)
        var next: Intent? = null
        waitFor { next = a.next(); next != null }
        assertEquals(ResetPasswordActivity::class.java.name, next!!.component!!.className)
        // The reset screen gets the id of the account that was created, taken from the sign-up
        // answer.
        assertEquals(id, next!!.getStringExtra(INTENT_EXTRAS.USER_ID))
    }
}
