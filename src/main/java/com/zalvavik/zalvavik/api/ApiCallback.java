/*
 * Adapts Retrofit's callback to the server's BaseResponse envelope, so callers only implement
 * onSuccess and onError. A 2xx answer with a body hands its data to onSuccess. Any other answer
 * becomes an ErrorBase, built from the error body or else from the HTTP status line. A call that
 * never produces a response becomes an ErrorBase with status 0 and the localized no-internet text.
 */
package com.zalvavik.zalvavik.api;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvavik.zalvavik.R;
import com.zalvavik.zalvavik.model.BaseResponse;
import com.zalvavik.zalvavik.model.ErrorBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Unwraps the envelope: data goes to onSuccess, a refusal or a network failure to onError. */
public abstract class ApiCallback<T> implements Callback<BaseResponse<T>> {
    /**
     * Used only to resolve the no-internet string in onFailure.
     */
    private final Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t);

    public abstract void onError(ErrorBase error);

    @Override
    public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        // A 2xx answer with an empty body is not a success here and goes down the error path.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body().getData());
            return;
        }
        ErrorBase error = null;
        try {
            if (response.errorBody() != null) {
                error = new Gson().fromJson(response.errorBody().string(), ErrorBase.class);
            }
        } catch (Exception ignored) {
            // an unreadable body falls back to the status text below
        }
        // Gson can yield null for an empty body without throwing, so error may be null here even
        // when errorBody existed. For example, a 500 with no readable JSON becomes ErrorBase(500,
        // the HTTP reason text). HTTP codes are never 0, which keeps this case apart from
        // onFailure's.
        onError(error != null ? error : new ErrorBase(response.code(), response.message()));
    }

    @Override
    public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
        // Retrofit calls this for a failed connection and also for a success body the Gson
        // converter cannot read, so both show the same no-internet message.
        onError(new ErrorBase(0, context.getString(R.string.no_internet_error)));
    }
}
