/*
 * Shows the user's saved profile (name, farmasi code, email, picture) read from PreferenceKeeper,
 * lets the user switch into edit mode, checks the fields and sends them to the edit-profile API.
 * One button does both jobs, driven by isEdit: the first tap unlocks the fields and shows iv_edit,
 * and later taps validate and submit. A picked picture arrives in mSelectedFile, which turns the
 * request into a multipart upload. Camera, gallery and permission results are passed on to
 * GalleryCameraHandlingManager. On success the reply is saved back into PreferenceKeeper and the
 * screen goes back to read-only.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.BaseResponse
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.Validator

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.sql.Timestamp

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

class ProfileActivity : BaseActivity() {
    /**
     * False means read-only display. True means the fields are editable and the next save tap
     * submits. Only a successful update sets it back to false, so after an error the screen stays
     * editable for a retry.
     */
    private var isEdit: Boolean = false
    private var file: MultipartBody.Part? = null
    private var requestFile: RequestBody? = null
    /**
     * Public so ProfileImageUploadListener can set it. It is not reset after saving, so any later
     * save on this screen also takes the multipart path.
     */
    var mSelectedFile: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        init()
    }

    private fun init() {
        setData()
        // The same button first unlocks the form. Only a second tap, once isEdit is true,
        // validates and calls the API.
        tv_save_changes.setOnClickListener {
            if (isEdit) {
                if (validate())
                    callEditProfileApi()
            } else {
                isEdit = true
                edt_name.isEnabled = true
                edt_farmasi_code.isEnabled = true
                edt_email.isEnabled = true
                iv_edit.visibility = View.VISIBLE
                tv_save_changes.text = getString(R.string.save_changes)
            }
        }
        iv_back.setOnClickListener { finish() }
        iv_edit.setOnClickListener(ImageEditClickListener(this))
        tv_change_password.setOnClickListener { launchActivity(ResetPasswordActivity::class.java) }
        tv_manage_subscription.setOnClickListener { launchActivity(SubscriptionActivity::class.java) }
    }

    /**
     * Checks run in order and stop at the first failure, showing one dialog. For example, a name
     * of "  " trims to empty and fails before the email is looked at. The email is trimmed before
     * its format check, matching the trimmed value that is sent.
     */
    private fun validate(): Boolean {
        val name = edt_name.text.toString()
        if (TextUtils.isEmpty(name.trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.name_empty_error))
            return false
        }
        val farmasiCode = edt_farmasi_code.text.toString()
        if (TextUtils.isEmpty(farmasiCode.trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.farmasi_code_empty_error))
            return false
        }
        val email = edt_email.text.toString()
        if (TextUtils.isEmpty(email.trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.email_empty_error))
            return false
        }
        if (!Validator.isValidEmail(email.trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.email_invalid_error))
            return false
        }
        return true
    }

    /**
     * Each field is filled only when its stored value is non-empty. If PreferenceKeeper.instance
     * is null, the safe call gives null, isEmpty treats it as empty, and the layout defaults stay.
     */
    private fun setData() {
        if (!TextUtils.isEmpty(PreferenceKeeper.instance?.userName)) {
            edt_name.setText(PreferenceKeeper.instance?.userName)
        }
        if (!TextUtils.isEmpty(PreferenceKeeper.instance?.farmasiCode)) {
            edt_farmasi_code.setText(PreferenceKeeper.instance?.farmasiCode)
        }
        if (!TextUtils.isEmpty(PreferenceKeeper.instance?.userEmail)) {
            edt_email.setText(PreferenceKeeper.instance?.userEmail)
        }
        if (!TextUtils.isEmpty(PreferenceKeeper.instance?.userImage)) {
            Glide.with(this).load(PreferenceKeeper.instance?.userImage)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(iv_user)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // request codes passed to GalleryCameraHandlingManager.captureMedia
        if (requestCode == 0 || requestCode == 1) {
            GalleryCameraHandlingManager.getInstance()
                .onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permission request codes used by GalleryCameraHandlingManager
        if (requestCode == 2 || requestCode == 3) {
            GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
    }

    /**
     * The progress bar shown here is dismissed in both callbacks. It stays up until the server
     * answers or fails.
     */
    private fun callEditProfileApi() {
        showProgressBar(this@ProfileActivity)
        val request = ApiClient.request
        // A plain text-only call is built first. It is replaced below when an image was picked,
        // and only one call is ever enqueued.
        var response: Call<BaseResponse<UserModel>> =
            request!!.editProfile(
                edt_name.text.toString().trim(), edt_email.text.toString().trim(),
                edt_farmasi_code.text.toString().trim()
            )
        if (mSelectedFile != null) {
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mSelectedFile!!)
            // The upload name is "file", then the Timestamp's text form (date, time and fraction,
            // which include a space and colons), then ".jpeg".
            file = MultipartBody.Part.createFormData(
                "image",
                "file" + Timestamp(System.currentTimeMillis()) + ".jpeg",
                requestFile!!
            )
            // With an image, each text field goes as its own text/plain part next to the "image"
            // part.
            response = request.editProfile(
                file!!,
                RequestBody.create(MediaType.parse("text/plain"), edt_name.text.toString().trim()),
                RequestBody.create(MediaType.parse("text/plain"), edt_email.text.toString().trim()),
                RequestBody.create(MediaType.parse("text/plain"), edt_farmasi_code.text.toString().trim())
            )
        }
        response.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(t: UserModel?) {

                dismissProgressBar()
                DialogUtils.showValidationDialog(
                    this@ProfileActivity,
                    getString(R.string.profile_update_msg)
                )
                // The picture and the website value (stored as farmasiCode) are saved only when
                // the server returns them, so a null keeps the old value. Name and email are saved
                // as returned.
                t!!.profile_pic?.let { PreferenceKeeper.instance?.userImage = it }
                t.website?.let { PreferenceKeeper.instance?.farmasiCode = it }
                PreferenceKeeper.instance?.setIsLoggedIn(true)
                PreferenceKeeper.instance?.userName = t.name
                PreferenceKeeper.instance?.userEmail = t.email
                // This puts the screen back into read-only mode to match isEdit = false.
                edt_name.isEnabled = false
                edt_farmasi_code.isEnabled = false
                edt_email.isEnabled = false
                iv_edit.visibility = View.GONE
                tv_save_changes.text = getString(R.string.edit)
                isEdit = false
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // The dialog appears only when the error has a non-empty message. The fields stay
                // editable either way.
                if (!TextUtils.isEmpty(error?.msg))
                    DialogUtils.showValidationDialog(this@ProfileActivity, error?.msg)
            }
        })
    }
}
