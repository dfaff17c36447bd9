/*
 * Lets the user set a new password in one of two modes, chosen by the launching intent. With a
 * user id extra it calls the reset endpoint, and without one it calls the change endpoint. init
 * wires all clicks, and a submit tap runs validate first and only then makes one API call. A
 * successful call opens a dialog that can't be cancelled, and closing it finishes the screen, in
 * reset mode after opening LoginActivity. Each visibility flag tracks one password field.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Window
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_reset_password.*
import kotlinx.android.synthetic.main.inflater_dialog.*

/**
 * <p>
 * Class to reset or change Password
 */
class ResetPasswordActivity : BaseActivity() {

    // Null or empty selects change mode, and a non-empty value selects reset mode and is sent to
    // the reset endpoint. It is read once in init, then tested again on submit and when the
    // success dialog closes.
    private var userId: String? = null
    // Both flags start false, which matches masked fields, and each eye tap flips its flag
    // together with the input type and the icon.
    private var isPassVisible = false
    private var isPass2Visible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        init()
    }

    private fun init() {

        // getting intent data
        if (intent.hasExtra(AppConstant.INTENT_EXTRAS.USER_ID)) {
            userId = intent.getStringExtra(AppConstant.INTENT_EXTRAS.USER_ID)
        }

        // Uses the same test as the submit handler and the dialog, so an empty string extra
        // behaves exactly like having no extra.
        if (userId.isNullOrEmpty()){
            tv_reset_pass_top.text = getString(R.string.change_password)
        } else {
            tv_reset_pass_top.text = getString(R.string.reset_password)
        }

        tv_submit.setOnClickListener {
            if (validate()) {
                if (userId.isNullOrEmpty()) {
                    callChangePasswordApi()
                } else {
                    callResetPasswordApi()
                }
            }
        }

        iv_back.setOnClickListener {
            finish()
        }

        // view_eye controls edt_new_pass, while view_eye2 controls edt_pass. On the first tap the
        // flag is false, so the field gets plain text input (shown) and the eye_hide icon, and the
        // next tap restores the password variation and the eye icon.
        view_eye.setOnClickListener {
            if (isPassVisible) {
                edt_new_pass.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                edt_new_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0)
                isPassVisible = false
            } else {
                edt_new_pass.inputType = InputType.TYPE_CLASS_TEXT
                edt_new_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_hide, 0)
                isPassVisible = true
            }
        }

        view_eye2.setOnClickListener {
            if (isPass2Visible) {
                edt_pass.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0)
                isPass2Visible = false
            } else {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_hide, 0)
                isPass2Visible = true
            }
        }
    }

    /**
     * validating password data
     *
     * @return true if all values validated
     */
    private fun validate(): Boolean {
        // Every check uses trimmed text and stops at the first failure with a single dialog.
        // Example: "  abc12 " trims to "abc12", passes the empty check, then fails the length
        // check because 5 < 6.
        if (TextUtils.isEmpty(edt_new_pass.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.pass_empty_error))
            return false
        }

        if (edt_new_pass.text.toString().trim().length < 6) {
            DialogUtils.showValidationDialog(this, getString(R.string.pass_invalid_error))
            return false
        }

        // Because both sides are trimmed, "secret1" and "secret1 " count as a match.
        if (edt_new_pass.text.toString().trim() != edt_pass.text.toString().trim()) {
            DialogUtils.showValidationDialog(this, getString(R.string.pass_mismatch_error))
            return false
        }
        return true
    }

    /**
     * calling reset password api
     */
    private fun callResetPasswordApi() {
        showProgressBar(this)
        // Sends the trimmed new password, the same value validate checked.
        ApiClient.getRequest()?.resetPassword(userId, edt_new_pass.text.toString().trim())!!
                .enqueue(object : ApiCallback<MessageModel>(this) {
                    override fun onSuccess(t: MessageModel?) {
                        dismissProgressBar()
                        // In reset mode the dialog shows the server's message text, while change
                        // mode shows a fixed string resource.
                        showSuccessDialog(t!!.message)
                    }

                    override fun onError(error: ErrorBase?) {
                        // An error only removes the progress bar here, so the form stays filled
                        // and the user can tap submit again.
                        dismissProgressBar()
                    }
                })
    }

    /**
     * calling change password api
     */
    private fun callChangePasswordApi() {
        showProgressBar(this)
        ApiClient.getRequest()?.changePassword(edt_new_pass.text.toString().trim())!!
                .enqueue(object : ApiCallback<UserModel>(this) {
                    override fun onSuccess(responseObject: UserModel?) {
                        dismissProgressBar()
                        showSuccessDialog(getString(R.string.change_pass_success))
                    }

                    override fun onError(error: ErrorBase?) {
                        dismissProgressBar()
                    }
                })
    }

    /**
     * Method to show success dialog
     */
    private fun showSuccessDialog(msg: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Since the dialog can't be cancelled, the back key can't close it, and the OK button is
        // the only way to close it and finish this screen.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)

        if (!dialog.isShowing)
            dialog.show()

        dialog.tv_message.text = msg

        dialog.tv_ok.setOnClickListener {
            dialog.dismiss()
            // Only reset mode opens LoginActivity before finishing, and change mode just finishes.
            if (!userId.isNullOrEmpty()) {
                launchActivity(LoginActivity::class.java)
            }
            finish()
        }
    }
}
