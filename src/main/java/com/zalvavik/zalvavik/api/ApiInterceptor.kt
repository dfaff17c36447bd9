/*
 * Adds shared headers to every outgoing OkHttp request and then passes it down the chain. The auth
 * token, device token and app version are read from PreferenceKeeper on each call and added only
 * when present. A fixed platform value and an app id are always added.
 */
package com.zalvavik.zalvavik.api

import com.zalvavik.zalvavik.utils.PreferenceKeeper

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ApiInterceptor : Interceptor {

    private val HEADER_AUTH_TOKEN = "Authorization"
    private val HEADER_DEVICE_TOKEN = "deviceToken"
    private val HEADER_PLATFORM = "platform"
    private val APP_ID = "appId"
    private val LANGUAGE = "language"
    private val VERSION = "version"


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val requestBuilder = original.newBuilder()

        // These are read on every request, so a token saved after login is sent with the next
        // call. A missing PreferenceKeeper instance or a null value leaves that header out.
        val userToken = PreferenceKeeper.getInstance()?.getUserAccessToken()
        val deviceToken = PreferenceKeeper.getInstance()?.getDeviceToken()
        val version = PreferenceKeeper.getInstance()?.getAppVersion()

        if (userToken != null) {
            requestBuilder.addHeader(HEADER_AUTH_TOKEN, userToken)
        }
        if (deviceToken != null)
            requestBuilder.addHeader(HEADER_DEVICE_TOKEN, deviceToken)

        if (version != null)
            requestBuilder.addHeader(VERSION, version)

        // Platform is sent as the literal "2" on every request, whatever values are stored.
        requestBuilder.addHeader(HEADER_PLATFORM, "2")

        // The literal contains "ZalvaVik", so this branch is taken and appId is sent as "1".
        if ("prodZalvaVik".contains("ZalvaVik"))
            requestBuilder.addHeader(APP_ID,"1")
        else if ("prodZalvaVik".contains("PhotoApp"))
            requestBuilder.addHeader(APP_ID,"2")
        else
            requestBuilder.addHeader(APP_ID,"3")

        if ("prodZalvaVik".contains("Farmasi")){
            if (PreferenceKeeper.getInstance()?.getAppLang().equals("en"))
                requestBuilder.addHeader(LANGUAGE,"1")
            else
                requestBuilder.addHeader(LANGUAGE,"2")
        }

        // The request is rebuilt from the original, so its URL, method and body are kept and only
        // the headers are added.
        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
