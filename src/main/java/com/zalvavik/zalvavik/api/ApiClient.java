package com.zalvavik.zalvavik.api;

import com.zalvavik.zalvavik.BuildConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit service, built once, with ApiInterceptor adding the app's headers to every request. */
public class ApiClient {
    public static final ApiService request = new Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .client(new OkHttpClient.Builder().addInterceptor(new ApiInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService.class);

    public static ApiService getRequest() {
        return request;
    }
}
