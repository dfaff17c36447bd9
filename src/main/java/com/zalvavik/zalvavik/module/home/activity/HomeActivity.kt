/*
 * Hosts the main screens in one fragment container with a bottom bar. onCreate first fetches the
 * profile. When the server's subscription plan differs from the stored one, the activity stores
 * the new plan and relaunches itself. Otherwise, or on error, initViews shows the home fragment,
 * wires the tabs, applies the stored language and requests the messaging token. Camera, gallery
 * and permission results with codes 0 to 3 are forwarded to GalleryCameraHandlingManager.
 * shareToDesignScreen passes a file path on to DesignActivity.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.enums.EScreenType
import com.zalvavik.zalvavik.fragment.FragmentFactory
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.google.firebase.iid.FirebaseInstanceId

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import kotlinx.android.synthetic.main.activity_home.*

// TODO Home Screen has all screens from HomeScreen to ProfileScreen.

class HomeActivity : BaseActivity() {

    // TODO: ONCREATE METHOD FOR INITIAL STARTING OF THE ACTIVITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The views are set up from the profile response, or with the stored values when it fails.
        getUserDetails()
    }

    // Runs only after the profile request finishes, so no fragment is shown until then.
    private fun initViews() {
        // The ordinal is used as an index back into EScreenType.values(), so the order of the enum
        // constants decides which screen opens.
        setCurrentFragment(EScreenType.HOME_SCREEN.ordinal)

        // TODO: BOTTOM TABS ON CLICK LISTENERS

        ll_home.setOnClickListener {
            // Both tabs tint the same home_selected drawable into cb_home. Black marks home as
            // selected, and color_77869E marks it as not selected. The profile icon is not changed
            // here.
            setCurrentFragment(EScreenType.HOME_SCREEN.ordinal)

            val unwrappedDrawableBack: Drawable? = AppCompatResources.getDrawable(
                this@HomeActivity,
                R.drawable.home_selected
            )
            val wrappedDrawableBack: Drawable? =
                DrawableCompat.wrap(unwrappedDrawableBack!!)
            DrawableCompat.setTint(
                wrappedDrawableBack!!, ContextCompat.getColor(
                    this@HomeActivity, R.color.colorBlack
                )
            )
            cb_home.setImageDrawable(wrappedDrawableBack)
        }

        // This tab leaves the current fragment as it is and only opens the camera or gallery
        // chooser.
        ll_camera_roll.setOnClickListener {
            showImageSelectionDialog()
        }

        ll_profile.setOnClickListener {
            setCurrentFragment(EScreenType.PROFILE_SCREEN.ordinal)

            // The !! calls throw if the drawable resource cannot be loaded.
            val unwrappedDrawableBack: Drawable? = AppCompatResources.getDrawable(
                this@HomeActivity,
                R.drawable.home_selected
            )
            val wrappedDrawableBack: Drawable? =
                DrawableCompat.wrap(unwrappedDrawableBack!!)
            DrawableCompat.setTint(
                wrappedDrawableBack!!, ContextCompat.getColor(
                    this@HomeActivity, R.color.color_77869E
                )
            )
            cb_home.setImageDrawable(wrappedDrawableBack)
        }

        // TODO: FOR SETTING LANGUAGE STORED IN PREFERENCEKEEPER
        PreferenceKeeper.getInstance()?.getAppLang()
            ?.let { AppUtils.setLang(it, this@HomeActivity) }

        // TODO: FOR NOTIFICATION TOKEN
        setUserToken()
    }

    // TODO: FOR OPENING DIALOG FOR GALLERY OR CAMERA
    private fun showImageSelectionDialog() {
        DialogUtils.openDialogCameraGallary(
            this,
            ImageSelectionListener(this)
        )
    }

    // TODO: SET CURRENT FRAGMENT BASED ON ORDINAL NUMBER
    fun setCurrentFragment(fragmentVal: Int) {
        // An int outside the range of EScreenType.values() throws an index exception here.
        val screenType: EScreenType = EScreenType.values()[fragmentVal]
        replaceFragment(
            R.id.container_home,
            FragmentFactory.getInstance().getFragment(screenType),
            false
        )
    }

    override fun onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task, so pressing back
        // from home leaves the app instead of going to earlier screens.
        finishAffinity()
    }

    // TODO: AFTER CAPTURING AN IMAGE BY CAMERA OR GALLERY IT CAN BE HANDLED

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 0 and 1 go to the same manager call, and any other code is ignored here.
        when (requestCode) {

            0 -> {
                GalleryCameraHandlingManager.getInstance()
                    .onActivityResult(requestCode, resultCode, data)
            }

            1 -> {
                GalleryCameraHandlingManager.getInstance()
                    .onActivityResult(requestCode, resultCode, data)
            }

        }
    }

    // TODO: GET PERMISSION FOR CAMERA OR GALLERY

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission codes 2 and 3 are forwarded to the manager in the same way, and other codes
        // are ignored.
        when (requestCode) {
            2 -> {
                GalleryCameraHandlingManager.getInstance()
                    .onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
            3 -> {
                GalleryCameraHandlingManager.getInstance()
                    .onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    // TODO: IMAGE IS SENT TO DESIGN ACTIVITY

    fun shareToDesignScreen(file: File) {
        var intent = Intent(this, DesignActivity::class.java)
        // Only the absolute path is passed, so the file must still exist when DesignActivity reads
        // it.
        intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
        startActivity(intent)
    }

    private fun setUserToken() {
        // The token is fetched asynchronously, and SetUserTokenListener gets the result after
        // initViews has returned.
        var firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
            .addOnCompleteListener(SetUserTokenListener(this))
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to this screen, so a profile image stored meanwhile shows up in the
        // footer. A null or empty value loads the mask drawable instead.
        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.getUserImage())) {
            Glide.with(this)
                .load(PreferenceKeeper.getInstance()?.getUserImage())
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .into(include_layout_footer.findViewById<CircleImageView>(R.id.iv_user))
        } else {
            Glide.with(this)
                .load(R.drawable.mask)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .into(include_layout_footer.findViewById<CircleImageView>(R.id.iv_user))
        }
    }

    // TODO: API FOR GETTING USER DETAILS IS HIT HERE AND SUBSCRIPTION VALUE IS CHECKED HERE

    private fun getUserDetails() {
        // The progress bar stays visible until one of the two callbacks below dismisses it.
        showProgressBar(this@HomeActivity)
        val userDetails = ApiClient.request?.getProfileDetails()
        userDetails?.enqueue(object : ApiCallback<UserModel>(this@HomeActivity) {

            override fun onSuccess(t: UserModel?) {
                try {
                    if (t != null && t.subscription_plan != null) {
                        // Compares the server plan with the stored one. If nothing is stored yet,
                        // any non-null plan counts as a change.
                        if (t.subscription_plan != PreferenceKeeper.getInstance()?.getUserSubscription()){
                            PreferenceKeeper.getInstance()?.setUserSubscription(t.subscription_plan!!)
                            // The relaunched activity fetches the profile again. The plans now
                            // match, so it reaches initViews. For example, with 1 stored and 2
                            // from the server, 2 is stored, the activity relaunches, and the next
                            // fetch returns 2 and shows the views.
                            launchActivity(HomeActivity::class.java)
                            finish()
                        }
                        else
                            initViews()
                    }else
                        initViews()
                } catch (e:Exception) {
                    // An exception thrown in initViews or in the relaunch is only logged, and the
                    // progress bar is still dismissed below.
                    Log.d("Exception",e.toString())
                }
                dismissProgressBar()
            }

            // On error the screen is still set up, using whatever subscription and language values
            // are already stored.
            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                initViews()
            }
        })
    }

}
