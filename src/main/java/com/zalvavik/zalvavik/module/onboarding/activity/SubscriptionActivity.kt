package com.zalvavik.zalvavik.module.onboarding.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.zalvavik.zalvavik.BuildConfig
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.PreferenceKeeper

import kotlinx.android.synthetic.main.activity_subscription.*

/**
 * Shows the free and pro plans. Subscribing happens on the web site. Continue depends on where
 * the screen was opened from: after signup (FROM_WHERE = SIGNUP) it goes on to home; from the
 * login screen (no session yet) it leads to signup; from the profile it returns there.
 */
class SubscriptionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        init()
    }

    private fun init() {
        tv_subscribe.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.WEB_URL)))
        }
        tv_continue.setOnClickListener {
            onContinue()
        }
    }

    private fun onContinue() {
        val fromWhere = intent.getStringExtra(AppConstant.PrefsName.FROM_WHERE)
        if (AppConstant.PrefsName.SIGNUP == fromWhere) {
            launchActivity(HomeActivity::class.java)
            finish()
        } else if (PreferenceKeeper.getInstance()?.isLoggedIn != true) {
            // Signup finishes itself and comes back here with FROM_WHERE = SIGNUP.
            launchActivity(SignupActivity::class.java)
            finish()
        } else {
            finish()
        }
    }
}
