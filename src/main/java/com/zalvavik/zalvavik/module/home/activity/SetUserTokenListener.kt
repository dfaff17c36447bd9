package com.zalvavik.zalvavik.module.home.activity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import com.zalvavik.zalvavik.utils.PreferenceKeeper

/**
 * Stores the push token HomeActivity asked for; ApiInterceptor sends it as the deviceToken
 * header. A failed task leaves the stored token as it was.
 */
class SetUserTokenListener(@Suppress("UNUSED_PARAMETER") activity: HomeActivity) :
    OnCompleteListener<InstanceIdResult> {

    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            return
        }
        val token = task.result?.token
        if (token != null) {
            PreferenceKeeper.getInstance()?.deviceToken = token
        }
    }
}
