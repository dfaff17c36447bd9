/*
 * Verifies a four-box code sent to the email passed in the launching intent, then opens the
 * password reset screen with the returned user id. Typing in any box triggers enableDisableVerify,
 * which recomputes isVerifyEnabled from all four boxes; the submit click checks validate first and
 * that flag second. A two-minute countdown started in onCreate gates resending: onFinish sets
 * isTimerEnded and recolours the resend link, and a successful resend restarts the countdown.
 * Delete-key listeners on boxes two to four move focus backwards.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent

import androidx.core.content.ContextCompat

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.OtpTextWatcher
import com.zalvavik.zalvavik.view.CustomEditText

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_otp_verification.*

class OtpVerificationActivity : BaseActivity() {

    // Read from the intent extras in init; stays null if the extra is absent and is sent as-is to
    // both the verify and resend requests.
    private var email: String? = null
    // True only when all four boxes hold non-blank text, as last computed by enableDisableVerify.
    private var isVerifyEnabled = false
    // Set by the countdown's onFinish and cleared whenever the countdown starts again; the resend
    // link does nothing while it is false.
    private var isTimerEnded = false
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        init()
        startTimer()
    }

    // Both "change email" and back only finish this screen, returning to whichever screen launched
    // it.
    private fun init() {
        val bundle = intent.extras
        email = bundle?.getString(AppConstant.INTENT_EXTRAS.EMAIL)
        tv_email.text = email
        tv_change_email_id.setOnClickListener {
            finish()
        }
        iv_back.setOnClickListener {
            finish()
        }
        // The resend link starts grey and turns blue only when the countdown finishes.
        tv_resend_code.setTextColor(ContextCompat.getColor(this, R.color.color_979797))
        tv_submit.setOnClickListener {
            // validate shows the empty-code dialog on its own, so the isVerifyEnabled check below
            // adds no message of its own.
            if (validate()) {
                if (isVerifyEnabled) {
                    verifyOtp()
                }
            }
        }
        tv_resend_code.setOnClickListener {
            if (isTimerEnded) {
                resendOtp()
            }
        }

        // Each box gets two watchers: this one, added first, updates the verify flag, and the
        // OtpTextWatcher added below gets the box plus the ordered list of all four.
        edt_otp1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                enableDisableVerify(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        edt_otp2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                enableDisableVerify(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        edt_otp3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                enableDisableVerify(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        edt_otp4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                enableDisableVerify(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The index order 0 to 3 matches the on-screen order of the boxes passed to every
        // OtpTextWatcher.
        var views = ArrayList<CustomEditText>()
        views.add(0, edt_otp1)
        views.add(1, edt_otp2)
        views.add(2, edt_otp3)
        views.add(3, edt_otp4)

        edt_otp1.addTextChangedListener(OtpTextWatcher(edt_otp1, views))
        edt_otp2.addTextChangedListener(OtpTextWatcher(edt_otp2, views))
        edt_otp3.addTextChangedListener(OtpTextWatcher(edt_otp3, views))
        edt_otp4.addTextChangedListener(OtpTextWatcher(edt_otp4, views))

        // Delete on an empty box moves focus back to the last filled one
        edt_otp4.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Text is trimmed of spaces and control characters first, so a box holding only
                // whitespace counts as empty. For example, with box 4 and box 3 empty and box 2
                // filled, focus jumps to box 2.
                if (edt_otp4.text.toString().trim { it <= ' ' }.isEmpty()) {
                    if (edt_otp3.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        edt_otp3.requestFocus()
                    } else {
                        if (edt_otp2.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                            edt_otp2.requestFocus()
                        } else {
                            edt_otp1.requestFocus()
                        }
                    }
                }
            }
            // Returning false leaves the delete key unconsumed, so the focused box still handles
            // it normally.
            false
        }

        edt_otp3.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (edt_otp3.text.toString().trim { it <= ' ' }.isEmpty()) {
                    if (edt_otp2.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        edt_otp2.requestFocus()
                    } else {
                        edt_otp1.requestFocus()
                    }
                }
            }
            false
        }

        // Box one has no key listener because there is no earlier box to move back to.
        edt_otp2.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (edt_otp2.text.toString().trim { it <= ' ' }.isEmpty()) {
                    edt_otp1.requestFocus()
                }
            }
            false
        }

    }

    // Resend is only possible after onFinish, so the previous countdown has already ended when
    // this replaces the timer reference.
    private fun startTimer() {
        isTimerEnded = false
        // Runs for 120000 ms and ticks every 1000 ms.
        timer = object : CountDownTimer(120000, 1000) {
            @SuppressLint("DefaultLocale")
            override fun onTick(millisUntilFinished: Long) {
                // Shows minutes within the hour and seconds within the minute. For example, 95000
                // ms remaining gives 1 − 0 = 1 minute and 95 − 60 = 35 seconds, which displays as
                // "01:35".
                tv_timer.text = "" + String.format(
                    "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(
                        millisUntilFinished
                    ) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                )
            }

            override fun onFinish() {
                tv_timer.text = "00:00"
                tv_resend_code.setTextColor(ContextCompat.getColor(this@OtpVerificationActivity, R.color.color_4a90e2))
                isTimerEnded = true
            }
        }.start()
    }

    // The flag is set only when all four boxes are non-blank after trimming and the text of the
    // box that just changed has at least one character. Any empty box, checked in order from box 1
    // to box 4, clears the flag.
    private fun enableDisableVerify(text: String) {
        val edt1 = edt_otp1.text.toString()
        if (!TextUtils.isEmpty(edt1.trim())) {
            val edt2 = edt_otp2.text.toString()
            if (!TextUtils.isEmpty(edt2.trim())) {
                val edt3 = edt_otp3.text.toString()
                if (!TextUtils.isEmpty(edt3.trim())) {
                    val edt4 = edt_otp4.text.toString()
                    if (!TextUtils.isEmpty(edt4.trim())) {
                        if (text.length >= 1) {
                            isVerifyEnabled = true
                        } else {
                            isVerifyEnabled = false
                        }
                    } else {
                        isVerifyEnabled = false
                    }
                } else {
                    isVerifyEnabled = false
                }
            } else {
                isVerifyEnabled = false
            }
        } else {
            isVerifyEnabled = false
        }

    }

    // Returns true as soon as all four trimmed boxes are non-empty. Otherwise it shows the
    // empty-code dialog and returns false.
    private fun validate(): Boolean {
        val edt1 = edt_otp1.text.toString()
        if (!TextUtils.isEmpty(edt1.trim())) {
            val edt2 = edt_otp2.text.toString()
            if (!TextUtils.isEmpty(edt2.trim())) {
                val edt3 = edt_otp3.text.toString()
                if (!TextUtils.isEmpty(edt3.trim())) {
                    val edt4 = edt_otp4.text.toString()
                    if (!TextUtils.isEmpty(edt4.trim())) {
                        return true
                    }
                }
            }
        }
        DialogUtils.showValidationDialog(this, getString(R.string.otp_empty_error))
        return false
    }

    private fun verifyOtp() {
        showProgressBar(this)
        // The code is the four trimmed boxes joined in order. For example, boxes "1", "2", "3" and
        // "4" produce "1234".
        val otp = StringBuilder().append(edt_otp1.text.toString().trim()).append(edt_otp2.text.toString().trim()).append(
            edt_otp3.text.toString().trim()
        ).append(
            edt_otp4.text.toString().trim()
        ).toString()
        // The request is built with the safe-call operator, but the enqueue below asserts that it
        // is non-null.
        val call = ApiClient.getRequest()?.verifyOtp(email, otp)
        call!!.enqueue(object : ApiCallback<MessageModel?>(this) {
            override fun onSuccess(t: MessageModel?) {
                dismissProgressBar()
                val bundle = Bundle()
                // The id from the response becomes the reset screen's user id and may be null if
                // the response or its id is missing.
                bundle.putString(AppConstant.INTENT_EXTRAS.USER_ID, t?.id)
                launchActivity(ResetPasswordActivity::class.java, bundle)
                // Finishing here means going back from the reset screen does not return to this
                // one.
                finish()
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // An error without a message only dismisses the progress bar, so nothing else
                // tells the user the request failed.
                if (!TextUtils.isEmpty(error?.msg)) {
                    DialogUtils.showValidationDialog(this@OtpVerificationActivity, error?.msg)
                }
            }
        })
    }

    private fun resendOtp() {
        showProgressBar(this)
        // Resending calls the same forgot-password request with the stored email.
        val call = ApiClient.getRequest()!!.forgotPassword(email)
        call!!.enqueue(object : ApiCallback<MessageModel?>(this) {
            override fun onSuccess(t: MessageModel?) {
                dismissProgressBar()
                startTimer()
                tv_resend_code.setTextColor(ContextCompat.getColor(this@OtpVerificationActivity, R.color.color_979797))
                // startTimer already clears this flag. The resend link goes back to grey until the
                // new countdown finishes.
                isTimerEnded = false
                showToast(t?.message)
            }

            // On failure the countdown stays finished, so the resend link remains active and the
            // user can try again.
            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
            }
        })
    }

    override fun onDestroy() {
        // a countdown left running would keep updating this finished screen
        timer?.cancel()
        super.onDestroy()
    }

}
