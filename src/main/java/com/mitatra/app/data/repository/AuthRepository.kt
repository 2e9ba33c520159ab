/*
 * Wraps phone-based authentication and account-profile calls to a remote server, turning each
 * Retrofit response or thrown exception into an ApiResult that is either a success or an error
 * message ready to show. OTP, login, registration, password reset, phone change and logout go
 * through DigitsApi, while profile reads and saves go through StoreApi, each switched onto
 * Dispatchers.IO. Successful login, registration and reset responses pass through
 * persistAuthResult, which writes the token, user id and phone number into the shared
 * AuthSessionManager. Profile reads check that session first, and a profile refresh copies the
 * name, email and address into it. Error text is chosen in a fixed order: a message inside the
 * response envelope, then one parsed from the JSON error body, then a fallback string set by each
 * call.
 */
package com.mitatra.app.data.repository

import android.content.Context

import com.mitatra.app.data.model.DigitsAuthEnvelope
import com.mitatra.app.data.model.DigitsOtpEnvelope
import com.mitatra.app.data.model.WpUserProfile
import com.mitatra.app.data.model.WpUserUpdate
import com.mitatra.app.data.remote.AuthSessionManager
import com.mitatra.app.data.remote.DigitsApi
import com.mitatra.app.data.remote.RetrofitInstance
import com.mitatra.app.data.remote.StoreApi
import com.mitatra.app.util.HtmlTextDecoder
import com.google.gson.JsonParser

import java.net.ConnectException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

class AuthRepository(context: Context) {

    /**
     * Two separate clients built from the same context: api serves every OTP and credential call,
     * and wpApi serves only the profile read and update calls.
     */
    private val api: DigitsApi = RetrofitInstance.digits(context)
    private val wpApi: StoreApi = RetrofitInstance.get(context)

    /**
     * Public and shared with callers, so whatever persistAuthResult or refreshWordPressProfile
     * writes here can be read by them straight away.
     */
    val session = AuthSessionManager(context)

    /** The same [session], for callers that ask for it by function; renamed on the JVM beside session's getter. */
    @JvmName("sessionManager")
    fun getSession(): AuthSessionManager = session

    suspend fun checkPhoneExists(countryCode: String, mobileNo: String): ApiResult<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val response = api.checkPhone(countryCode, mobileNo)
                // A 2xx response with an empty body counts as a failure too, which lets the next
                // line use !! on the body.
                if (!response.isSuccessful || response.body() == null) {
                    return@withContext ApiResult.Error(
                        parseMessage(response.errorBody()?.string())
                            ?: "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
                    )
                }
                ApiResult.Success(response.body()!!.exists)
            } catch (e: Exception) {
                ApiResult.Error(authExceptionMessage(e))
            }
        }

    /**
     * sendOtp and resendOtp differ only in the endpoint they call; safeOtpCall shapes the errors
     * from purpose, so a failed send for REGISTER falls back to the registration-specific message.
     */
    suspend fun sendOtp(
        countryCode: String,
        mobileNo: String,
        purpose: OtpPurpose
    ): ApiResult<Unit> = safeOtpCall(purpose) {
        api.sendOtp(countryCode, mobileNo, purpose.apiValue)
    }

    suspend fun resendOtp(
        countryCode: String,
        mobileNo: String,
        purpose: OtpPurpose
    ): ApiResult<Unit> = safeOtpCall(purpose) {
        api.resendOtp(countryCode, mobileNo, purpose.apiValue)
    }

    suspend fun verifyOtp(
        countryCode: String,
        mobileNo: String,
        otp: String,
        purpose: OtpPurpose
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = api.verifyOtp(countryCode, mobileNo, otp, purpose.apiValue)
            val body = response.body()
            if (!response.isSuccessful) {
                return@withContext ApiResult.Error(
                    parseMessage(response.errorBody()?.string())
                        ?: "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
                )
            }
            // An HTTP 2xx alone is not enough: success needs the body's code to be exactly "1". A
            // null body, or any other code, yields the body's message or the fixed wrong-OTP text.
            if (body?.code == "1") {
                ApiResult.Success(Unit)
            } else {
                ApiResult.Error(
                    HtmlTextDecoder.decode(body?.message ?: "ভুল অটিপি। আবার চেষ্টা করুন।")
                )
            }
        } catch (e: Exception) {
            ApiResult.Error(authExceptionMessage(e))
        }
    }

    /** Verified OTP login — no password required. */
    suspend fun loginWithOtp(
        countryCode: String,
        mobileNo: String,
        otp: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // The OTP goes in the jsonEncodedOtp argument, not in a password, so this hits the
            // same login endpoint as loginWithPassword with a different credential.
            val response = api.loginUser(
                mobileNo = mobileNo,
                countryCode = countryCode,
                jsonEncodedOtp = otp
            )
            // The fallback text is shown only when neither the envelope nor the error body carries
            // a message.
            persistAuthResult(
                response = response,
                mobileNo = mobileNo,
                fallbackError = "এই নাম্বারে কোনো একাউন্ট নেই। একটি একাউন্ট খুলুন।"
            )
        } catch (e: Exception) {
            ApiResult.Error(authExceptionMessage(e))
        }
    }

    /** No-OTP login with phone + password. */
    suspend fun loginWithPassword(
        countryCode: String,
        mobileNo: String,
        password: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = api.loginUser(
                mobileNo = mobileNo,
                countryCode = countryCode,
                password = password
            )
            persistAuthResult(
                response = response,
                mobileNo = mobileNo,
                fallbackError = "ফোন নাম্বার বা পাসওয়ার্ড সঠিক নয়।"
            )
        } catch (e: Exception) {
            ApiResult.Error(authExceptionMessage(e))
        }
    }

    /** Reset password after forgot-password OTP verification (OTP in jsonEncodedOtp). */
    suspend fun resetPassword(
        countryCode: String,
        mobileNo: String,
        otp: String,
        newPassword: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // On success the server's reply is treated as a login, so persistAuthResult stores a
            // fresh token and the user ends up signed in after the reset.
            val response = api.recoverPassword(
                mobileNo = mobileNo,
                countryCode = countryCode,
                newPassword = newPassword,
                jsonEncodedOtp = otp
            )
            persistAuthResult(
                response = response,
                mobileNo = mobileNo,
                fallbackError = "পাসওয়ার্ড রিসেট করা যায়নি। অটিপি ও নতুন পাসওয়ার্ড যাচাই করুন।"
            )
        } catch (e: Exception) {
            ApiResult.Error(authExceptionMessage(e))
        }
    }

    /** Register after phone OTP verification (OTP in jsonEncodedOtp). */
    suspend fun registerWithOtp(
        name: String,
        countryCode: String,
        mobileNo: String,
        email: String?,
        password: String,
        otp: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = api.createUser(
                name = name,
                countryCode = countryCode,
                mobileNo = mobileNo,
                password = password,
                email = email?.takeIf { it.isNotBlank() },
                jsonEncodedOtp = otp
            )
            val result = persistAuthResult(
                response = response,
                mobileNo = mobileNo,
                fallbackError = "এই নাম্বারে ইতিমধ্যে একাউন্ট আছে।লগইন করুন।"
            )
            // The display name is stored only after the token has been saved, so a failed
            // registration leaves any cached name unchanged.
            if (result is ApiResult.Success) {
                session.displayName = name
            }
            result
        } catch (e: Exception) {
            ApiResult.Error(authExceptionMessage(e))
        }
    }

    suspend fun registerWithoutOtp(
        name: String,
        countryCode: String,
        mobileNo: String,
        email: String?,
        password: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // Same flow as registerWithOtp, but no OTP argument is sent, so phone ownership is
            // never checked on this path.
            val response = api.registerPasswordOnly(
                name = name,
                countryCode = countryCode,
                mobileNo = mobileNo,
                password = password,
                email = email?.takeIf { it.isNotBlank() }
            )
            val result = persistAuthResult(
                response = response,
                mobileNo = mobileNo,
                fallbackError = "এই নাম্বারে ইতিমধ্যে একাউন্ট আছে।লগইন করুন।"
            )
            if (result is ApiResult.Success) {
                session.displayName = name
            }
            result
        } catch (e: Exception) {
            ApiResult.Error(authExceptionMessage(e))
        }
    }

    /**
     * An empty string stands for no cached email, so callers never receive null.
     */
    fun getCachedEmail(): String = session.email.orEmpty()

    fun isLoggedIn(): Boolean = session.isLoggedIn

    suspend fun refreshWordPressProfile(): ApiResult<Unit> = withContext(Dispatchers.IO) {
        when (val result = getWordPressProfile()) {
            is ApiResult.Success -> {
                val name = HtmlTextDecoder.decode(result.data.name)
                if (name.isNotBlank()) session.displayName = name
                // Each field is copied only when non-blank. A profile with an empty email keeps
                // the previously cached email instead of erasing it.
                if (result.data.email.isNotBlank()) {
                    session.email = result.data.email
                }
                val address = result.data.customerAddress()
                if (address.isNotBlank()) {
                    session.savedAddress = address
                }
                ApiResult.Success(Unit)
            }
            is ApiResult.Error -> result
        }
    }

    suspend fun getWordPressProfile(): ApiResult<WpUserProfile> = withContext(Dispatchers.IO) {
        // Returns an error at once, without any network call, when the session is not logged in.
        // updateWordPressProfile has no such guard.
        if (!session.isLoggedIn) {
            return@withContext ApiResult.Error("Not logged in")
        }
        fun errorFrom(message: String?): ApiResult.Error =
            ApiResult.Error(
                message ?: "Could not load your account details."
            )

        try {
            // The custom customer-profile endpoint is tried first, and its payload is mapped to
            // the shared WpUserProfile type so both sources return the same shape.
            val bazarResponse = wpApi.getMitatraCustomerProfile()
            val profile = bazarResponse.body()
            if (bazarResponse.isSuccessful && profile != null) {
                return@withContext ApiResult.Success(profile.toWpUserProfile())
            }
            // A non-2xx reply or an empty body from the first endpoint falls through to the
            // generic current-user endpoint. The error message is then taken from this second
            // response only.
            val currentResponse = wpApi.getCurrentWpUser()
            val wpUser = currentResponse.body()
            if (currentResponse.isSuccessful && wpUser != null) {
                return@withContext ApiResult.Success(wpUser)
            }
            errorFrom(parseMessage(currentResponse.errorBody()?.string()))
        } catch (bazarError: Exception) {
            // This catch covers throws from either endpoint above, and it retries the current-user
            // call once more.
            try {
                val fallback = wpApi.getCurrentWpUser()
                val wpUser = fallback.body()
                if (fallback.isSuccessful && wpUser != null) {
                    ApiResult.Success(wpUser)
                } else {
                    // If the retry returns without throwing but still fails, the message comes
                    // from the first exception, not from the retry's error body.
                    errorFrom(bazarError.message)
                }
            } catch (fallbackError: Exception) {
                // Prefers the first exception's message, then the retry's message, then the fixed
                // network text.
                ApiResult.Error(
                    bazarError.message ?: fallbackError.message
                    ?: "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
                )
            }
        }
    }

    suspend fun updateWordPressProfile(update: WpUserUpdate): ApiResult<WpUserProfile> =
        withContext(Dispatchers.IO) {
            fun errorFrom(message: String?): ApiResult.Error =
                ApiResult.Error(
                    message ?: "Could not save your account details."
                )

            try {
                // The same two-stage fallback as getWordPressProfile, with the same WpUserUpdate
                // sent to both endpoints.
                val bazarResponse = wpApi.updateMitatraCustomerProfile(update)
                val profile = bazarResponse.body()
                if (bazarResponse.isSuccessful && profile != null) {
                    return@withContext ApiResult.Success(profile.toWpUserProfile())
                }
                val currentResponse = wpApi.updateCurrentWpUser(update)
                val wpUser = currentResponse.body()
                if (currentResponse.isSuccessful && wpUser != null) {
                    return@withContext ApiResult.Success(wpUser)
                }
                errorFrom(parseMessage(currentResponse.errorBody()?.string()))
            } catch (bazarError: Exception) {
                try {
                    val fallback = wpApi.updateCurrentWpUser(update)
                    val wpUser = fallback.body()
                    if (fallback.isSuccessful && wpUser != null) {
                        ApiResult.Success(wpUser)
                    } else {
                        errorFrom(bazarError.message)
                    }
                } catch (fallbackError: Exception) {
                    ApiResult.Error(
                        bazarError.message ?: fallbackError.message
                        ?: "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
                    )
                }
            }
        }

    suspend fun updatePhone(newPhone: String, otp: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val response = api.updatePhone(
                    mobileNo = newPhone,
                    otp = otp,
                    countryCode = "+880"
                )
                val envelope = response.body()
                // Both HTTP success and envelope success == true are required. A null envelope or
                // a null success flag counts as failure.
                if (response.isSuccessful && envelope?.success == true) {
                    ApiResult.Success(Unit)
                } else {
                    val message = envelope?.data?.msg
                        ?: parseMessage(response.errorBody()?.string())
                        ?: "নতুন নাম্বারে অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
                    ApiResult.Error(message)
                }
            } catch (e: Exception) {
                ApiResult.Error(authExceptionMessage(e))
            }
        }

    suspend fun logout(): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // The session is cleared whether the server call succeeds or throws, so logout always
            // returns Success and local state is always wiped.
            api.logout()
            session.clear()
            ApiResult.Success(Unit)
        } catch (_: Exception) {
            session.clear()
            ApiResult.Success(Unit)
        }
    }

    /**
     * Walks the whole cause chain, so an IOException that wraps an UnknownHostException still
     * yields the no-internet message. Other errors return the top-level message, or the generic
     * network text when that message is null.
     */
    private fun authExceptionMessage(error: Throwable): String {
        var current: Throwable? = error
        while (current != null) {
            if (current is UnknownHostException || current is ConnectException) {
                return "ইন্টারনেট সংযোগ পাওয়া যায়নি।"
            }
            current = current.cause
        }
        return error.message ?: "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
    }

    /**
     * Success needs all three: a 2xx status, success == true, and a non-blank access token. A 200
     * reply with success true but an empty token is still an error.
     */
    private fun persistAuthResult(
        response: Response<DigitsAuthEnvelope>,
        mobileNo: String,
        fallbackError: String
    ): ApiResult<Unit> {
        val envelope = response.body()
        val token = envelope?.data?.accessToken
        if (!response.isSuccessful || envelope?.success != true || token.isNullOrBlank()) {
            val message = envelope?.data?.msg?.let { HtmlTextDecoder.decode(it) }
                ?: parseMessage(response.errorBody()?.string())
                ?: fallbackError
            return ApiResult.Error(message)
        }
        // The token is written before the user id and phone number. envelope is known to be
        // non-null here, because the check above fails when it is null.
        session.accessToken = token
        session.userId = envelope.data?.userId
        session.phoneNumber = mobileNo
        return ApiResult.Success(Unit)
    }

    /**
     * Shared by sendOtp and resendOtp. The block's Retrofit call runs inside the try, so both
     * network exceptions and HTTP errors end up as ApiResult.Error.
     */
    private suspend fun safeOtpCall(
        purpose: OtpPurpose,
        block: suspend () -> Response<DigitsOtpEnvelope>
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = block()
            val envelope = response.body()
            if (!response.isSuccessful) {
                val message = parseMessage(response.errorBody()?.string())
                    ?: defaultOtpError(purpose)
                return@withContext ApiResult.Error(message)
            }
            // Only an explicit false counts as failure. A null body, or a null success flag, falls
            // through to Success.
            if (envelope?.success == false) {
                // The first non-blank field wins, in this order: message, msg, data.message,
                // data.msg. For example, success false with message blank and msg "Too many"
                // yields the decoded "Too many".
                val message = envelope.message?.takeIf { it.isNotBlank() }
                    ?: envelope.msg?.takeIf { it.isNotBlank() }
                    ?: envelope.data?.message?.takeIf { it.isNotBlank() }
                    ?: envelope.data?.msg?.takeIf { it.isNotBlank() }
                    ?: defaultOtpError(purpose)
                return@withContext ApiResult.Error(HtmlTextDecoder.decode(message))
            }
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            // authExceptionMessage returns the thrown message as it stands. If that message is
            // blank rather than null, this swaps in the purpose-specific text.
            ApiResult.Error(authExceptionMessage(e).ifBlank { defaultOtpError(purpose) })
        }
    }

    /**
     * The when covers all four purposes with no else branch, so adding a new OtpPurpose value
     * stops this from compiling until it gets a message.
     */
    private fun defaultOtpError(purpose: OtpPurpose): String = when (purpose) {
        OtpPurpose.LOGIN -> "অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
        OtpPurpose.REGISTER -> "রেজিস্ট্রেশন অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
        OtpPurpose.UPDATE -> "নতুন নাম্বারে অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
        OtpPurpose.RESET_PASSWORD -> "পাসওয়ার্ড রিসেটের অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
    }

    /**
     * Returns null for a null or blank body, and for any body that is not a JSON object, so
     * callers can chain ?: to their own fallback.
     */
    private fun parseMessage(body: String?): String? {
        if (body.isNullOrBlank()) return null
        return try {
            val json = JsonParser.parseString(body).asJsonObject
            // Keys are tried as top-level message, then data.msg, then data.message. For example,
            // {"data":{"msg":"x"}} returns the decoded "x". A data value that is not an object, or
            // a message that is JSON null, throws and yields null without trying the later keys.
            json.get("message")?.asString?.let { HtmlTextDecoder.decode(it) }
                ?: json.getAsJsonObject("data")?.get("msg")?.asString?.let { HtmlTextDecoder.decode(it) }
                ?: json.getAsJsonObject("data")?.get("message")?.asString?.let { HtmlTextDecoder.decode(it) }
        } catch (_: Exception) {
            null
        }
    }
}
