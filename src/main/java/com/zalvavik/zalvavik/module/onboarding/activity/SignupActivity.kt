/*
 * Runs the signup screen: it collects a name, email, password, company (picked in
 * SearchCompanyActivity), code and optional photo, then checks them with validate() before
 * callSignupApi sends them. EditPhotoListener writes mSelectedFile, and callSignupApi uses it to
 * choose between the plain signup request and the multipart one. On success the user's fields go
 * into PreferenceKeeper and SubscriptionActivity replaces this screen. onActivityResult and
 * onRequestPermissionsResult route the company-search result here and pass media and permission
 * results to GalleryCameraHandlingManager.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.ApplicationUtils
import com.zalvavik.zalvavik.utils.CustomTypefaceSpan
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.Validator

import java.io.File
import java.sql.Timestamp

import kotlinx.android.synthetic.main.activity_signup.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SignupActivity : BaseActivity() {
    /**
     * Changed only by view_eye; when it is true, the next tap switches back to the masked input
     * type and the eye icon.
     */
    private var isPassVisible = false
    /**
     * Tells the company-search result apart from the 0 and 1 media codes in onActivityResult.
     */
    private val SEARCH_COMPANY_CODE = 1000
    /**
     * Set in onActivityResult, together with edt_company's text, and kept with it when the screen
     * is recreated. callSignupApi reads it only after validate() has required that text to be
     * non-empty.
     */
    private lateinit var companyId: String
    /**
     * Built in callSignupApi only while mSelectedFile is set and never reset to null, so a file
     * picked once is rebuilt and sent on every later attempt.
     */
    private var requestFile: RequestBody? = null
    /**
     * Public because EditPhotoListener assigns it from the capture callback.
     */
    var mSelectedFile: File? = null
    private var file: MultipartBody.Part? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // Without a saved value companyId stays uninitialized until onActivityResult sets it.
        savedInstanceState?.getString(AppConstant.PrefsName.COMPANY_ID)?.let { companyId = it }
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check is needed because reading an unset lateinit throws
        // UninitializedPropertyAccessException when no company has been picked yet.
        if (::companyId.isInitialized) outState.putString(AppConstant.PrefsName.COMPANY_ID, companyId)
    }

    private fun initViews() {
        tv_gmail_link.text = "support@signup-help.example"
        tv_gmail_link.setOnClickListener {
            ApplicationUtils.sendMail(this, "support@signup-help.example")
        }
        val blackFont: Typeface = Typeface.createFromAsset(assets, "NotoSans-Black.ttf")
        val lightFont: Typeface = Typeface.createFromAsset(assets, "NotoSans-Light.ttf")

        cb_guidelines.setTypeface(lightFont)

        val freeUserGuide = SpannableStringBuilder(getString(R.string.free_users_guideline))
        val proUserGuide = SpannableStringBuilder(getString(R.string.pro_users_guideline))

        // Length of the bold heading at the start of each guideline text, per language
        var endIndex: Int
        var endIndexPro: Int
        // Any language other than "en", including a null PreferenceKeeper instance, takes the
        // second pair; setSpan throws IndexOutOfBoundsException if a guideline string is shorter
        // than its index.
        if (PreferenceKeeper.getInstance()?.appLang == "en") {
            endIndex = 12
            endIndexPro = 11
        } else {
            endIndex = 17
            endIndexPro = 14
        }

        // The heading range [0, endIndex) gets the black font and the rest gets the light font,
        // for example 12 on a 40-character text gives characters 0–11 black and 12–39 light.
        freeUserGuide.setSpan(CustomTypefaceSpan("", blackFont), 0, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        freeUserGuide.setSpan(CustomTypefaceSpan("", lightFont), endIndex, freeUserGuide.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_free_user.text = freeUserGuide

        proUserGuide.setSpan(CustomTypefaceSpan("", blackFont), 0, endIndexPro, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        proUserGuide.setSpan(CustomTypefaceSpan("", lightFont), endIndexPro, proUserGuide.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_pro_user.text = proUserGuide

        tv_login.setOnClickListener {
            launchActivity(LoginActivity::class.java)
        }

        // The chosen company comes back through onActivityResult under SEARCH_COMPANY_CODE.
        view_company_name.setOnClickListener {
            val intent = Intent(this, SearchCompanyActivity::class.java)
            startActivityForResult(intent, SEARCH_COMPANY_CODE)
        }
        tv_signup.setOnClickListener {
            // validate() shows its own dialog on failure, so a failed check only skips the
            // request.
            if (validate()) {
                callSignupApi()
            }
        }
        view_eye.setOnClickListener {
            if (isPassVisible) {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0)
                isPassVisible = false
            } else {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_hide, 0)
                isPassVisible = true
            }
        }
        iv_edit.setOnClickListener {
            // Passing this activity lets the listener write mSelectedFile and load the preview
            // into iv_user.
            GalleryCameraHandlingManager.getInstance().uploadImage(DialogUtils.IMAGE_CHANGE, true, EditPhotoListener(this))
        }
    }

    private fun callSignupApi() {
        // Both ApiCallback branches dismiss this progress bar.
        showProgressBar(this)
        val mService = ApiClient.getRequest()
        if (mSelectedFile != null) {
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mSelectedFile!!)
            // The part is named "image", and its file name is "file" plus the Timestamp's text
            // plus ".jpeg", whatever format the picked file has.
            file = MultipartBody.Part.createFormData("image", "file" + Timestamp(System.currentTimeMillis()).toString() + ".jpeg", requestFile!!)
        }
        val name = RequestBody.create(MediaType.parse("text/plain"), edt_name.text.toString().trim())
        val email = RequestBody.create(MediaType.parse("text/plain"), edt_email.text.toString().trim())
        val pass = RequestBody.create(MediaType.parse("text/plain"), edt_pass.text.toString().trim())
        val company_id = RequestBody.create(MediaType.parse("text/plain"), companyId)
        val farmasi_code = RequestBody.create(MediaType.parse("text/plain"), edt_farmasi_code.text.toString().trim())
        // The plain overload takes raw strings and is always built first; the RequestBody values
        // above are used only by the multipart overload below.
        var call = mService!!.signup(
            edt_name.text.toString().trim(),
            edt_email.text.toString().trim(),
            edt_pass.text.toString().trim(), companyId,
            edt_farmasi_code.text.toString().trim()
        )
        // A picked profile photo switches to the multipart request
        if(file != null) {
            call = mService.signup(
                file!!,
                name,
                email,
                pass,
                company_id,
                farmasi_code)
        }
        call.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(t: UserModel?) {
                dismissProgressBar()
                // isLoggedIn is set before the !! reads, so a response without name, email, id or
                // token throws after the flag is stored; profile_pic and website are stored only
                // when present, and website's value goes into farmasiCode.
                PreferenceKeeper.getInstance()?.isLoggedIn = true
                PreferenceKeeper.getInstance()?.userName = t!!.name!!
                PreferenceKeeper.getInstance()?.userEmail = t.email!!
                if (t.profile_pic != null)
                    PreferenceKeeper.getInstance()?.userImage = t.profile_pic!!
                if (t.website != null)
                    PreferenceKeeper.getInstance()?.farmasiCode = t.website!!
                PreferenceKeeper.getInstance()?.userId = t.id!!
                PreferenceKeeper.getInstance()?.userAccessToken = t.token!!
                val bundle = Bundle()
                // FROM_WHERE is set to SIGNUP for SubscriptionActivity, and finish() takes this
                // screen off the back stack.
                bundle.putString(AppConstant.PrefsName.FROM_WHERE, AppConstant.PrefsName.SIGNUP)
                launchActivity(SubscriptionActivity::class.java, bundle)
                finish()
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // A null error or an empty message only hides the progress bar, with no dialog.
                if (!TextUtils.isEmpty(error?.msg))
                    DialogUtils.showValidationDialog(this@SignupActivity, error?.msg)
            }
        })
    }

    /**
     * The checks run in a fixed order and only the first failure is reported: company, name, code,
     * empty email, email format, empty password, password length, guidelines box; for example "
     * abc12  " trims to 5 characters and fails the length check.
     */
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(edt_company.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.company_empty_error))
            return false
        } else if (TextUtils.isEmpty(edt_name.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.name_empty_error))
            return false
        } else if (TextUtils.isEmpty(edt_farmasi_code.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.farmasi_code_empty_error))
            return false
        } else if (TextUtils.isEmpty(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.email_empty_error))
            return false
        } else if (!Validator.isValidEmail(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.email_invalid_error))
            return false
        } else if (TextUtils.isEmpty(edt_pass.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.pass_empty_error))
            return false
        } else if (edt_pass.text.toString().trim().length < 6) {
            DialogUtils.showValidationDialog(this, getString(R.string.pass_invalid_error))
            return false
        } else if (!cb_guidelines.isChecked) {
            DialogUtils.showValidationDialog(this, getString(R.string.guidelines_unchecked_error))
            return false
        } else {
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SEARCH_COMPANY_CODE && resultCode == Activity.RESULT_OK) {
            // companyId and edt_company change together, which keeps the text check in validate()
            // tied to a set companyId; !! throws if the result has no company id extra.
            companyId = data!!.getStringExtra(AppConstant.PrefsName.COMPANY_ID)!!
            edt_company.setText(data.getStringExtra(AppConstant.PrefsName.COMPANY_NAME))
        } else if (requestCode == 0 || requestCode == 1) {
            GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only codes 2 and 3 go to the manager; any other permission result gets just the
        // base-class handling.
        if (requestCode == 2 || requestCode == 3) {
            GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
