/*
 * Builds the profile tab. onCreateView inflates the layout and calls init, which sets up
 * flavor-specific sections, shows the cached avatar, styles the two guideline texts and starts a
 * profile request. That request's success callback writes the returned fields into
 * PreferenceKeeper and redraws the avatar on the same view. onResume redraws the avatar from the
 * stored image path, so a stored change shows when the tab returns. The web-link row leads to
 * goToWeb, which opens a browser or a mail app depending on the build flavor. The logout row opens
 * a confirmation dialog that clears stored preferences except the app language and then returns to
 * LoginActivity.
 */
package com.zalvavik.zalvavik.module.home.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.BuildConfig
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseFragment
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.activity.ProfileActivity
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.ApplicationUtils
import com.zalvavik.zalvavik.utils.CustomTypefaceSpan
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView

import de.hdodenhof.circleimageview.CircleImageView

class ProfileFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return 0
    }

    /**
     * Holds the inflated root so onResume can reach the avatar view later; it is null until
     * onCreateView has run.
     */
    private var viewMain: View? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        viewMain = inflater.inflate(R.layout.fragment_profile, container, false)
        // init also starts the network profile request, so one request is made each time the view
        // is created.
        init(viewMain!!)

        viewMain!!.findViewById<CustomTextView>(R.id.tv_web_link).setOnClickListener { goToWeb() }
        viewMain!!.findViewById<CustomTextView>(R.id.tv_logout).setOnClickListener { logout() }

        return viewMain
    }

    private fun init(view: View) {

        // The flavor is checked by substring, so any flavor name containing "Farmasi" gets the
        // manage-account row and the rl_farmasi block. Every other flavor gets the help text
        // block, with its support address chosen by a second substring check on "PhotoApp".
        if (BuildConfig.FLAVOR.contains(
                        "Farmasi"
                )
        ) {
            view.findViewById<RelativeLayout>(R.id.rl_text).visibility = GONE
            view.findViewById<RelativeLayout>(R.id.rl_farmasi).visibility = VISIBLE
            view.findViewById<CustomTextView>(R.id.tv_manage_account).visibility = VISIBLE
        } else {
            view.findViewById<RelativeLayout>(R.id.rl_text).visibility = VISIBLE
            view.findViewById<RelativeLayout>(R.id.rl_farmasi).visibility = GONE
            view.findViewById<CustomTextView>(R.id.tv_manage_account).visibility = GONE

            view.findViewById<CustomTextView>(R.id.tv_profile_text).text =
                    getString(R.string.need_help)
            view.findViewById<CustomTextView>(R.id.tv_profile_text2).text =
                    getString(R.string.email_us)

            if (BuildConfig.FLAVOR.contains("PhotoApp"))
                view.findViewById<CustomTextView>(R.id.tv_web_link).text =
                        "support.second@mail.example"
            else
                view.findViewById<CustomTextView>(R.id.tv_web_link).text = "support.first@mail.example"
        }

        // This listener is attached in every flavor, but the row is visible only in the Farmasi
        // branch, so only there can it be tapped.
        view.findViewById<CustomTextView>(R.id.tv_manage_account).setOnClickListener {
            baseActivity.launchActivity(ProfileActivity::class.java)
        }

        // Shows the avatar stored by an earlier session before the network call returns; an empty
        // or null path leaves the layout's own image in place.
        if (!TextUtils.isEmpty(PreferenceKeeper.instance?.userImage))
            Glide.with(baseActivity).load(PreferenceKeeper.instance?.userImage)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(view.findViewById<CircleImageView>(R.id.iv_user))

        view.findViewById<CustomTextView>(R.id.tv_gmail_link).text = "support.third@mail.example"
        view.findViewById<CustomTextView>(R.id.tv_gmail_link).setOnClickListener {
            if (BuildConfig.FLAVOR.contains("Farmasi")) ApplicationUtils.sendMail(
                    activity,
                    "support.third@mail.example"
            ) else ApplicationUtils.sendMail(activity, "support.third@mail.example")
        }

        // The request runs asynchronously and its callback captures view, so the avatar is redrawn
        // on this same inflated hierarchy when the response arrives.
        getUserProfile(view)

        val blackFont = Typeface.createFromAsset(activity?.assets, "NotoSans-Black.ttf")
        val lightFont = Typeface.createFromAsset(activity?.assets, "NotoSans-Light.ttf")

        val text = SpannableStringBuilder(getString(R.string.free_users_guideline))
        val textPro = SpannableStringBuilder(getString(R.string.pro_users_guideline))

        // Length of the heading part depends on the app language
        var endIndex: Int
        var endIndexPro: Int

        // With appLang "en", the free text gets characters 0 to 11 in black and from 12 to the end
        // in light, and the pro text splits at 11. Any other language, including a null appLang,
        // splits at 17 and 14. These indices must not exceed the length of the translated strings,
        // or setSpan throws IndexOutOfBoundsException.
        if (PreferenceKeeper.instance?.appLang.equals("en")) {
            endIndex = 12
            endIndexPro = 11
        } else {
            endIndex = 17
            endIndexPro = 14
        }

        // Black typeface for the heading part, light typeface for the rest
        val blackSpan = CustomTypefaceSpan("", blackFont)
        val lightSpan = CustomTypefaceSpan("", lightFont)

        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end take that span's font; the
        // black and light spans meet at endIndex without overlapping.
        text.setSpan(blackSpan, 0, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        text.setSpan(lightSpan, endIndex, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        view.findViewById<CustomTextView>(R.id.tv_free_user).text = text

        // A second pair of span objects uses the same typefaces for the pro text, which has its
        // own heading length.
        val blackSpanPro = CustomTypefaceSpan("", blackFont)
        val lightSpanPro = CustomTypefaceSpan("", lightFont)

        textPro.setSpan(blackSpanPro, 0, endIndexPro, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        textPro.setSpan(lightSpanPro, endIndexPro, textPro.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        view.findViewById<CustomTextView>(R.id.tv_pro_user).text = textPro
    }

    override fun onLayoutCreated(view: View) {

    }

    private fun getUserProfile(view: View) {
        // The progress bar shown here is dismissed in both onSuccess and onError, so either
        // outcome of the request closes it.
        baseActivity.showProgressBar(baseActivity)
        ApiClient.getRequest()?.getProfileDetails()?.enqueue(object : ApiCallback<UserModel>(baseActivity) {

            override fun onSuccess(t: UserModel?) {
                try {

                    // t!! throws on a null body. The catch below turns that, or any other failure
                    // in this block, into a log line, so the progress bar is still dismissed
                    // afterwards.
                    PreferenceKeeper.instance?.userName = t!!.name
                    PreferenceKeeper.instance?.userEmail = t.email
                    PreferenceKeeper.instance?.userId = t.id

                    // website and profile_pic overwrite stored values only when present, so a
                    // response without them keeps the earlier ones; name, email, id and
                    // subscription are assigned unconditionally.
                    if (t.website != null)
                        PreferenceKeeper.instance?.farmasiCode = t.website
                    if (t.profile_pic != null) PreferenceKeeper.instance?.userImage = t.profile_pic
                    PreferenceKeeper.instance?.userSubscription = t.subscription_plan

                    // Here the mask drawable is both the placeholder and the image shown when no
                    // path is stored.
                    if (!TextUtils.isEmpty(PreferenceKeeper.instance?.userImage))
                        Glide.with(baseActivity)
                                .load(PreferenceKeeper.instance?.userImage)
                                .apply(RequestOptions.placeholderOf(R.drawable.mask)).into(view.findViewById<CircleImageView>(R.id.iv_user))
                    else
                        Glide.with(baseActivity)
                                .load(R.drawable.mask)
                                .apply(RequestOptions.placeholderOf(R.drawable.mask)).into(view.findViewById<CircleImageView>(R.id.iv_user))


                } catch (e: Exception) {
                    Log.d("Exception", e.toString())
                }

                // null once the user has left this tab
                baseActivity?.dismissProgressBar()

            }

            override fun onError(error: ErrorBase) {
                baseActivity?.dismissProgressBar()

            }
        })
    }

    /**
     * Runs on every return to the tab and also right after creation, when the profile request may
     * still be pending, so it draws whatever image path is stored at that moment.
     */
    override fun onResume() {
        super.onResume()
        baseActivity.showProgressBar(baseActivity)
        if (viewMain != null) {
            if (!TextUtils.isEmpty(PreferenceKeeper.instance?.userImage))
                Glide.with(baseActivity)
                        .load(PreferenceKeeper.instance?.userImage)
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                        .into(viewMain!!.findViewById<CircleImageView>(R.id.iv_user))
            else
                Glide.with(baseActivity)
                        .load(R.drawable.mask)
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                        .into(viewMain!!.findViewById<CircleImageView>(R.id.iv_user))
        }

        baseActivity.dismissProgressBar()

    }

    private fun logout() {
        // The dialog is not cancelable, so it closes only through the OK or Cancel buttons.
        val dialog = Dialog(baseActivity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)

        dialog.findViewById<CustomTextView>(R.id.tv_message)
                .setText(getString(R.string.logout_warning))
        val tvOkay = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        val tvCancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)

        tvCancel.visibility = VISIBLE
        tvOkay.setOnClickListener {
            dialog.dismiss()

            // The language is read before clearData and written back after it, so logout removes
            // the user details but keeps the chosen app language.
            val appLang = PreferenceKeeper.instance?.appLang

            PreferenceKeeper.instance?.clearData()

            if (appLang != null)
                PreferenceKeeper.instance?.appLang = appLang
            baseActivity.launchActivity(LoginActivity::class.java)
            // finish after the launch keeps the back button on the login screen from returning to
            // this activity.
            baseActivity.finish()
        }
        tvCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    private fun goToWeb() {
        // Farmasi flavors open the website in a browser via ACTION_VIEW. Other flavors build a
        // mailto: URI for ACTION_SENDTO, which offers only apps that handle that scheme, and a
        // missing handler is caught and logged.
        if (BuildConfig.FLAVOR.contains(
                        "Farmasi"
                )
        ) {
            val webpage = Uri.parse("https://www.website.example")
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        } else {
            var email = "support.first@mail.example"

            if (BuildConfig.FLAVOR.contains("PhotoApp"))
                email = "support.second@mail.example"

            val uri = "mailto:" + email
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse(uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.d("EXCEPTION", "GMAIL not found")
            }

        }

    }
}
