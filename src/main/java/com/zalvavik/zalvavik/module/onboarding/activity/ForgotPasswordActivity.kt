/*
 * Collects an email address, checks that it is not blank, and sends it to the forgot-password
 * endpoint. On success it opens the OTP verification screen and passes along the same trimmed
 * email. A submit click runs validate first and then callForgotPassApi. That method returns early
 * with a toast when offline; otherwise it shows a progress bar that each callback branch
 * dismisses.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.os.Bundle
import android.text.TextUtils

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel
import com.zalvavik.zalvavik.utils.AppConstant.INTENT_EXTRAS
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        initViews()
    }

    private fun initViews() {
        tv_submit.setOnClickListener {
            // The request is sent only after validate returns true, so an empty or whitespace-only
            // email never reaches the server.
            if (validate()){
                callForgotPassApi()
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
    }

    private fun callForgotPassApi() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)

        // The field is read and trimmed here and again in onSuccess, so the sent and forwarded
        // values match only if the field is not edited while the call runs.
        val call = ApiClient.request!!.forgotPassword(edt_email.text.toString().trim())
        call!!.enqueue(object : ApiCallback<MessageModel>(this) {
            override fun onSuccess(model: MessageModel?) {
                dismissProgressBar()

                val bundle = Bundle()
                bundle.putString(INTENT_EXTRAS.EMAIL,edt_email.text.toString().trim())
                launchActivity(OtpVerificationActivity::class.java,bundle)
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // An error without a message only closes the progress bar, and no dialog is shown.
                if (!TextUtils.isEmpty(error?.msg)) {
                    DialogUtils.showValidationDialog(this@ForgotPasswordActivity, error?.msg)
                }
            }
        })
    }

    private fun validate(): Boolean {
        if (TextUtils.isEmpty(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@ForgotPasswordActivity,
                getString(R.string.email_empty_error)
            )
            return false
        }
        return true
    }
}
