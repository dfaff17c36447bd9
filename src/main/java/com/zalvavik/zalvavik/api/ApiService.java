/*
 * Declares the server's endpoints for Retrofit, which ApiClient turns into one shared
 * implementation. Each method returns a Call whose body Gson reads as BaseResponse wrapping that
 * screen's result type, meant to be enqueued with an ApiCallback. Paths are relative to the base
 * URL the client was built with. Form posts send url-encoded fields, uploads send multipart parts,
 * and list endpoints page with skip and limit query values.
 */
package com.zalvavik.zalvavik.api;

import com.zalvavik.zalvavik.model.BaseResponse;
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult;
import com.zalvavik.zalvavik.module.home.model.SearchImageReq;
import com.zalvavik.zalvavik.module.home.model.SearchImageResult;
import com.zalvavik.zalvavik.module.home.model.TagsResult;
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListResult;
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel;
import com.zalvavik.zalvavik.module.onboarding.model.UserModel;
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The API server's calls, as the screens make them. */
public interface ApiService {

    /**
     * Sends email and password as form fields. The UserModel answer carries the session token.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<BaseResponse<UserModel>> login(@Field("email") String email, @Field("password") String password);

    /**
     * Signup without a picture, as a plain form. The same path also takes the multipart overload
     * below when a picture is attached.
     */
    @FormUrlEncoded
    @POST("user/signup")
    Call<BaseResponse<UserModel>> signup(@Field("name") String name, @Field("email") String email,
                                         @Field("password") String password, @Field("company_id") String companyId,
                                         @Field("farmasi_code") String farmasiCode);

    /**
     * Multipart signup: the image part carries its own form name and filename, and every text
     * field must be wrapped in a RequestBody, because Retrofit sends these parts as given.
     */
    @Multipart
    @POST("user/signup")
    Call<BaseResponse<UserModel>> signup(@Part MultipartBody.Part image, @Part("name") RequestBody name,
                                         @Part("email") RequestBody email, @Part("password") RequestBody password,
                                         @Part("company_id") RequestBody companyId,
                                         @Part("farmasi_code") RequestBody farmasiCode);

    @FormUrlEncoded
    @POST("user/forgotPassword")
    Call<BaseResponse<MessageModel>> forgotPassword(@Field("email") String email);

    @FormUrlEncoded
    @POST("user/verifyOtp")
    Call<BaseResponse<MessageModel>> verifyOtp(@Field("email") String email, @Field("otp") String otp);

    /**
     * Takes a userId rather than the email, so the caller needs an id from an earlier answer.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Call<BaseResponse<MessageModel>> resetPassword(@Field("userId") String userId, @Field("password") String password);

    /**
     * Carries no user field; only the new password is posted.
     */
    @FormUrlEncoded
    @POST("user/changePassword")
    Call<BaseResponse<UserModel>> changePassword(@Field("password") String password);

    @GET("company/list")
    Call<BaseResponse<CompanyListResult>> getCompanyList();

    @GET("user/profile")
    Call<BaseResponse<UserModel>> getProfileDetails();

    /**
     * Two overloads again: a plain form when the picture is unchanged, and multipart when a new
     * picture is sent.
     */
    @FormUrlEncoded
    @POST("user/editProfile")
    Call<BaseResponse<UserModel>> editProfile(@Field("name") String name, @Field("email") String email,
                                              @Field("farmasi_code") String farmasiCode);

    @Multipart
    @POST("user/editProfile")
    Call<BaseResponse<UserModel>> editProfile(@Part MultipartBody.Part image, @Part("name") RequestBody name,
                                              @Part("email") RequestBody email,
                                              @Part("farmasi_code") RequestBody farmasiCode);

    @GET("home/categories")
    Call<BaseResponse<HomeCategoriesResult>> getUserHomeCategories();

    /**
     * skip and limit go out as query values, e.g. getAllCategories(20, 10) requests
     * category/list?skip=20&limit=10.
     */
    @GET("category/list")
    Call<BaseResponse<HomeCategoriesResult>> getAllCategories(@Query("skip") int skip, @Query("limit") int limit);

    /**
     * accessTo is passed through as an integer query value alongside the paging pair.
     */
    @GET("category/images")
    Call<BaseResponse<HomeCategoriesResult>> getAllCategoryImages(@Query("categoryId") String categoryId,
                                                                  @Query("skip") int skip, @Query("limit") int limit,
                                                                  @Query("accessTo") int accessTo);

    /**
     * keyword is sent as typed. Retrofit leaves a null value out of the query.
     */
    @GET("tags")
    Call<BaseResponse<TagsResult>> getTagsList(@Query("skip") int skip, @Query("limit") int limit,
                                               @Query("keyword") String keyword);

    /**
     * Mixes paging in the query with a JSON body. Gson names the body's key after SearchImageReq's
     * field, tagtsList, as spelled.
     */
    @POST("image/search")
    Call<BaseResponse<SearchImageResult>> searchImage(@Query("skip") int skip, @Query("limit") int limit,
                                                      @Query("accessTo") int accessTo, @Body SearchImageReq req);

    @GET("watermark/list")
    Call<BaseResponse<SavedWatermarkResponse>> getSavedWatermarks(@Query("skip") int skip, @Query("limit") int limit);

    /**
     * An unnamed MultipartBody.Part must already carry its form name and filename, since Retrofit
     * adds none.
     */
    @Multipart
    @POST("watermark/save")
    Call<BaseResponse<SavedWatermarkResponse>> saveWatermark(@Part MultipartBody.Part image);

    /**
     * The id is substituted into the path and URL-encoded by Retrofit.
     */
    @DELETE("watermark/{id}")
    Call<BaseResponse<SavedWatermarkResponse>> deleteWatermark(@Path("id") String id);
}
