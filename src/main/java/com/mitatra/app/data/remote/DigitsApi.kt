/*
 * Declares Retrofit endpoints for the phone-number and one-time-code account flow, from checking a
 * number through registration, login, recovery and logout. Every call is a suspend function
 * returning the raw Response, so callers inspect the HTTP status and body themselves rather than
 * catching exceptions for non-2xx replies. All calls except checkPhone post form-encoded fields.
 * Retrofit leaves a nullable field out of the form when it is null.
 */
package com.mitatra.app.data.remote

import com.mitatra.app.data.model.DigitsAuthEnvelope
import com.mitatra.app.data.model.DigitsOtpEnvelope
import com.mitatra.app.data.model.DigitsVerifyOtpResponse
import com.mitatra.app.data.model.PhoneCheckResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DigitsApi {

    /**
     * This is the only GET, so its parameters travel in the query string rather than a form body.
     */
    @GET("wp-json/mitatra/v1/check-phone")
    suspend fun checkPhone(
        @Query("countrycode") countryCode: String,
        @Query("mobileNo") mobileNo: String
    ): Response<PhoneCheckResponse>

    @FormUrlEncoded
    @POST("wp-json/digits/v1/send_otp")
    suspend fun sendOtp(
        @Field("countrycode") countryCode: String,
        @Field("mobileNo") mobileNo: String,
        @Field("type") type: String
    ): Response<DigitsOtpEnvelope>

    /**
     * The code goes here as a plain otp string, whereas createUser, loginUser and recoverPassword
     * take it through a parameter named jsonEncodedOtp.
     */
    @FormUrlEncoded
    @POST("wp-json/digits/v1/verify_otp")
    suspend fun verifyOtp(
        @Field("countrycode") countryCode: String,
        @Field("mobileNo") mobileNo: String,
        @Field("otp") otp: String,
        @Field("type") type: String
    ): Response<DigitsVerifyOtpResponse>

    @FormUrlEncoded
    @POST("wp-json/digits/v1/resend_otp")
    suspend fun resendOtp(
        @Field("countrycode") countryCode: String,
        @Field("mobileNo") mobileNo: String,
        @Field("type") type: String
    ): Response<DigitsOtpEnvelope>

    /**
     * Field names carry a digits_reg_ prefix, unlike the other calls; email and jsonEncodedOtp
     * default to null and are then not sent.
     */
    @FormUrlEncoded
    @POST("wp-json/digits/v1/create_user")
    suspend fun createUser(
        @Field("digits_reg_name") name: String,
        @Field("digits_reg_countrycode") countryCode: String,
        @Field("digits_reg_mobile") mobileNo: String,
        @Field("digits_reg_password") password: String,
        @Field("digits_reg_email") email: String? = null,
        @Field("otp") jsonEncodedOtp: String? = null
    ): Response<DigitsAuthEnvelope>

    /**
     * Posts to the mitatra path rather than digits, and registers with a password and no code
     * field.
     */
    @FormUrlEncoded
    @POST("wp-json/mitatra/v1/register-password")
    suspend fun registerPasswordOnly(
        @Field("name") name: String,
        @Field("countrycode") countryCode: String,
        @Field("mobileNo") mobileNo: String,
        @Field("password") password: String,
        @Field("email") email: String? = null
    ): Response<DigitsAuthEnvelope>

    /**
     * The phone number goes in the user field; password and jsonEncodedOtp each default to null,
     * and a null one is omitted.
     */
    @FormUrlEncoded
    @POST("wp-json/digits/v1/login_user")
    suspend fun loginUser(
        @Field("user") mobileNo: String,
        @Field("countrycode") countryCode: String,
        @Field("password") password: String? = null,
        @Field("otp") jsonEncodedOtp: String? = null
    ): Response<DigitsAuthEnvelope>

    @FormUrlEncoded
    @POST("wp-json/digits/v1/recovery")
    suspend fun recoverPassword(
        @Field("user") mobileNo: String,
        @Field("countrycode") countryCode: String,
        @Field("otp") jsonEncodedOtp: String,
        @Field("password") newPassword: String
    ): Response<DigitsAuthEnvelope>

    /**
     * whatsapp is sent as 0 unless the caller passes another integer.
     */
    @FormUrlEncoded
    @POST("wp-json/digits/v1/update_phone")
    suspend fun updatePhone(
        @Field("countrycode") countryCode: String,
        @Field("mobileNo") mobileNo: String,
        @Field("whatsapp") whatsapp: Int = 0,
        @Field("otp") otp: String? = null
    ): Response<DigitsAuthEnvelope>

    /**
     * A form-encoded Retrofit method needs at least one field, so this sends a dummy value of 1;
     * the session itself rides in the interceptors' headers.
     */
    @FormUrlEncoded
    @POST("wp-json/digits/v1/logout")
    suspend fun logout(
        @Field("_") noop: String = "1"
    ): Response<DigitsAuthEnvelope>
}
