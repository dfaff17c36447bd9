/*
 * Signs a user in with email and password, stores the returned profile and token in
 * PreferenceKeeper, and moves to HomeActivity. initViews uses substring checks on the build flavor
 * to choose which links and language controls are shown, and it wires every click. It also applies
 * the saved app language, relaunching the screen when the layout text has not yet switched. A
 * login click goes through validate and then callLoginApi: an offline check, a progress bar, an
 * enqueued request, and a dismiss in both callback branches. Language radio clicks save the choice
 * and recreate the screen, and back leaves the whole task.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE

import com.zalvavik.zalvavik.BuildConfig
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Tracks whether the password field currently shows plain text. view_eye flips this flag and
    // the field's input type together, and it starts false (masked).
    private var isPassVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
    }

    private fun initViews() {
        if (BuildConfig.FLAVOR.contains("PhotoApp") || BuildConfig.FLAVOR.contains("Farmasi")) {
            tv_web_link.text = BuildConfig.WEB_URL.removePrefix("https://")
        }

        // One group of flavors gets the language picker and sign-up text, and all others get the
        // assistance and email-us links instead, never both.
        if (BuildConfig.FLAVOR.contains("Farmasi")) {
            rl_select_lang.visibility = VISIBLE
            tv_signup_txt.visibility = VISIBLE

            tv_need_assistance.visibility = GONE
            tv_email_us.visibility = GONE

        } else {
            rl_select_lang.visibility = GONE
            tv_signup_txt.visibility = GONE

            tv_need_assistance.visibility = VISIBLE
            tv_email_us.visibility = VISIBLE

            // The address shown here must match the one sendMail picks, since both use the same
            // flavor check.
            if (BuildConfig.FLAVOR.contains("PhotoApp")) {
                tv_email_us.text = "support@snapdesk.example"
            } else {
                tv_email_us.text = "support@recipebox.example"
            }
        }

        tv_email_us.setOnClickListener {
            sendMail()
        }

        tv_signup.setOnClickListener {
            this.launchActivity(SubscriptionActivity::class.java)
        }

        tv_login.setOnClickListener {
            if (validate()) {
                callLoginApi()
            }
        }

        tv_forgot_pass.setOnClickListener {
            this.launchActivity(ForgotPasswordActivity::class.java)
        }

        tv_web_link.setOnClickListener {
            goToWeb()
        }

        view_eye.setOnClickListener {
            if (isPassVisible) {
                // Changing inputType toggles masking, and the icon swaps between eye and eye_hide
                // to match the new state.
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.eye, 0
                )
                isPassVisible = false
            } else {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_NORMAL
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.eye_hide, 0
                )
                isPassVisible = true
            }
        }

        radio_spanish.setOnClickListener {
            radio_eng.isChecked = false
            radio_spanish.isChecked = true
            // The language is saved before the relaunch, so the new instance reads es in the check
            // at the end of initViews and keeps Spanish selected.
            PreferenceKeeper.instance?.appLang = "es"
            AppUtils.setLang("es", this)
            launchActivity(LoginActivity::class.java)
            finish()
        }

        radio_eng.setOnClickListener {
            radio_spanish.isChecked = false
            radio_eng.isChecked = true
            PreferenceKeeper.instance?.appLang = "en"
            AppUtils.setLang("en", this)
            launchActivity(LoginActivity::class.java)
            finish()
        }

        tv_signup_txt.setOnClickListener {
            this.launchActivity(SignupActivity::class.java)
        }

        // Only the stored value es selects Spanish, and any other or missing value falls back to
        // English.
        if (PreferenceKeeper.instance?.appLang == "es") {
            radio_spanish.isChecked = true
            radio_eng.isChecked = false
            AppUtils.setLang("es", this)
            // Layout still shows English text: relaunch so the Spanish locale is applied
            if (tv_login_top.text.toString() == "Login") {
                launchActivity(LoginActivity::class.java)
                finish()
            }
        } else {
            radio_spanish.isChecked = false
            radio_eng.isChecked = true
            AppUtils.setLang("en", this)
        }

    }

    private fun callLoginApi() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)

        val call = ApiClient.request?.login(
            edt_email.text.toString().trim(),
            edt_pass.text.toString().trim()
        )
        call!!.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(model: UserModel?) {
                dismissProgressBar()

                // Session fields are written before the home screen opens. website and profile_pic
                // are stored only when non-null, so a previously saved value stays in place when
                // the server omits them.
                PreferenceKeeper.instance?.isLoggedIn = true
                PreferenceKeeper.instance?.userName = model!!.name
                PreferenceKeeper.instance?.userEmail = model.email
                PreferenceKeeper.instance?.userAccessToken = model.token
                PreferenceKeeper.instance?.userId = model.id
                model.website?.let { PreferenceKeeper.instance?.farmasiCode = model.website }
                model.profile_pic?.let { PreferenceKeeper.instance?.userImage = model.profile_pic }
                PreferenceKeeper.instance?.userSubscription = model.subscription_plan
                launchActivity(HomeActivity::class.java)
                finish()
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                if (!TextUtils.isEmpty(error?.msg)) {
                    DialogUtils.showValidationDialog(this@LoginActivity, error?.msg)
                }
            }
        })
    }

    // Checks run in order and stop at the first failure, showing one dialog: empty email, then
    // empty password, then a trimmed password shorter than six characters. For example, " abc12 "
    // trims to five characters and is rejected.
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@LoginActivity,
                getString(R.string.email_empty_error)
            )
            return false
        } else if (TextUtils.isEmpty(edt_pass.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@LoginActivity,
                getString(R.string.pass_empty_error)
            )
            return false
        } else if (edt_pass.text.toString().trim().length < 6) {
            DialogUtils.showValidationDialog(
                this@LoginActivity,
                getString(R.string.pass_invalid_error)
            )
            return false
        }
        return true
    }

    // finishAffinity closes this activity and every activity below it in the task, so back from
    // login exits instead of returning to an earlier screen.
    override fun onBackPressed() {
        finishAffinity()
    }

    private fun goToWeb() {
        val uri = Uri.parse(BuildConfig.WEB_URL)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun sendMail() {
        val recipient = when {
            BuildConfig.FLAVOR.contains("PhotoApp") -> {
                "support@snapdesk.example"
            }
            else -> {
                "support@recipebox.example"
            }
        }
        val mail = "mailto:" + recipient
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse(mail)
        // ACTION_SENDTO with a mailto URI targets mail apps only. If none is installed, the
        // exception is caught and only logged, so the tap does nothing visible.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.d("EXCEPTION", "GMAIL not found")
        }
    }

}
