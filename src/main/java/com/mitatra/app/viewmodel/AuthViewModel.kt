/*
 * Drives a multi-step authentication screen: user input flows into one immutable AuthUiState held
 * in a MutableStateFlow, and each submit method first checks that state, then launches a coroutine
 * that calls AuthRepository and writes loading, error or the next AuthStep back into the same
 * state. OTP login, password login, registration and password reset each run as a chain of steps.
 * Later steps read the phone and OTP that earlier steps stored in state, so the submit methods
 * must be called in step order. Successful flows end in markLoggedIn, which syncs
 * OneSignalManager, marks the user logged in and then refreshes the profile in the background. One
 * resend countdown job is shared by every OTP-sending path and is cancelled on back navigation or
 * reset.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.OneSignalManager
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository
import com.mitatra.app.data.repository.OtpPurpose
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns one AuthRepository built from the application and exposes state only as the read-only
 * uiState. All writes go through _uiState.update, so each coroutine applies its change to the
 * latest value and does not overwrite a change made by another.
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AuthRepository(application)
    /**
     * The initial state is seeded from the repository's stored session, so a returning user starts
     * with isLoggedIn already set and the saved name and phone shown, with no network call.
     */
    private val _uiState = MutableStateFlow(
        AuthUiState(
            isLoggedIn = repository.isLoggedIn(),
            loggedInName = repository.session.displayName,
            loggedInPhone = repository.session.phoneNumber,
        ),
    )
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * Handle to the running resend countdown. It is kept so that starting a new timer, going back
     * or resetting can cancel the old one, leaving only the newest countdown writing
     * resendSecondsLeft.
     */
    private var resendJob: Job? = null

    /**
     * Keeps only digits and '+', so pasting "+88 01" yields "+8801". Like every update method
     * here, it also clears any shown error.
     */
    fun updateCountryCode(value: String) { _uiState.update { it.copy(countryCode = value.filter { char -> char.isDigit() || char == '+' }, error = null) } }

    /**
     * Input containing '@' is treated as an email and kept as typed, capped at 254 characters.
     * Anything else is reduced to digits, so "017-1234 5678" becomes "01712345678".
     */
    fun updateContact(value: String) { _uiState.update { state -> state.copy(contact = if(value.contains("@")) value.take(254) else value.filter { char -> char.isDigit() }, error = null) } }
    /**
     * Keeps digits only, at most four, so pasting "12a345" stores "1234". The length checks in the
     * submit methods rely on this four-digit cap.
     */
    fun updateOtp(value: String) { _uiState.update { it.copy(otp = value.filter(Char::isDigit).take(4), error = null) } }
    fun updateName(value: String) { _uiState.update { it.copy(name = value, error = null) } }
    fun updateEmail(value: String) { _uiState.update { it.copy(email = value, error = null) } }
    fun updatePassword(value: String) { _uiState.update { it.copy(password = value, error = null) } }

    /**
     * Clears the password when switching to password login but keeps contact, so a number typed on
     * the OTP screen carries over.
     */
    fun showPasswordLogin() { _uiState.update { it.copy(step = AuthStep.PASSWORD_LOGIN, password = "", error = null) } }
    fun showOtpLogin() { _uiState.update { it.copy(step = AuthStep.LOGIN_CONTACT, error = null) } }
    /**
     * Registration starts with a blank name, email, password and OTP. Contact is kept, so a number
     * already entered becomes the registration phone.
     */
    fun showRegister() { _uiState.update { it.copy(step = AuthStep.REGISTER, otp = "", name = "", email = "", password = "", error = null) } }
    /**
     * Clears OTP and password so the reset flow does not start with a code or password left from
     * login.
     */
    fun showForgotPassword() { _uiState.update { it.copy(step = AuthStep.FORGOT_PASSWORD, otp = "", password = "", error = null) } }

    /**
     * First step of password reset: confirms the number has an account before asking the
     * repository to send a reset OTP. An unknown number gets a message to open an account instead
     * of a code.
     */
    fun submitForgotPasswordPhone() {
        val current = _uiState.value
        // Contact is reduced to digits here, so an email typed into the shared contact field fails
        // the phone check below and never reaches the repository.
        val phone = current.contact.trim().filter(Char::isDigit)
        if (!isValidBangladeshPhone(phone)) {
            _uiState.update { it.copy(error = "ফোন নম্বর অবশ্যই ১১ সংখ্যার হতে হবে।") }
            return
        }
        // The account check and the OTP send run in sequence in one coroutine. Every failure
        // branch clears isLoading and returns early, so no OTP is sent after a failed or negative
        // check.
        viewModelScope.launch {
            // The phone is saved into state here because submitResetPasswordOtp, submitNewPassword
            // and resendOtp read the number from state.phone, not from contact.
            _uiState.update { it.copy(isLoading = true, phone = phone, error = null) }
            when (val exists = repository.checkPhoneExists(current.countryCode, phone)) {
                is ApiResult.Error -> {
                    // A blank repository message is replaced by a local network-failure message,
                    // so the error is not set to an empty string.
                    val safeError = exists.message.ifBlank {
                        "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
                    }
                    _uiState.update { it.copy(isLoading = false, error = safeError) }
                    return@launch
                }
                is ApiResult.Success -> if (!exists.data) {
                    _uiState.update { it.copy(isLoading = false, error = "এই নাম্বারে কোনো একাউন্ট নেই। একটি একাউন্ট খুলুন।") }
                    return@launch
                }
            }
            // On success the step moves to RESET_PASSWORD_OTP with the OTP field cleared and the
            // resend countdown starts. countryCode still comes from the snapshot taken before
            // launch.
            when (val result = repository.sendOtp(current.countryCode, phone, OtpPurpose.RESET_PASSWORD)) {
                is ApiResult.Success -> { _uiState.update { it.copy(isLoading = false, step = AuthStep.RESET_PASSWORD_OTP, otp = "") }; startResendTimer() }
                is ApiResult.Error -> {
                    val safeError = result.message.ifBlank {
                        "পাসওয়ার্ড রিসেটের অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
                    }
                    _uiState.update { it.copy(isLoading = false, error = safeError) }
                }
            }
        }
    }

    /**
     * Checks the code against the phone saved by submitForgotPasswordPhone. Success only advances
     * to RESET_PASSWORD_NEW and keeps the OTP in state, because submitNewPassword sends it again
     * with the new password.
     */
    fun submitResetPasswordOtp() {
        val current = _uiState.value
        // Because updateOtp caps the code at four digits, this test passes only for a full
        // four-digit code.
        if (current.otp.length < 4) { _uiState.update { it.copy(error = "অটিপি দিন।") }; return }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = repository.verifyOtp(current.countryCode, current.phone, current.otp, OtpPurpose.RESET_PASSWORD)) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, step = AuthStep.RESET_PASSWORD_NEW) }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    fun submitNewPassword() {
        val current = _uiState.value
        // The length must be 4 to 16 inclusive: "abc" (3 characters) and any 17-character value
        // are rejected before a network call.
        if (current.password.length !in 4..16) { _uiState.update { it.copy(error = "পাসওয়ার্ড ৪ থেকে ১৬ অক্ষরের হতে হবে।") }; return }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            // The reset call reuses the phone and OTP from earlier steps. On success the user is
            // logged in directly with passwordReset set, which starts the delayed success hand-off
            // in markLoggedIn.
            when (val reset = repository.resetPassword(current.countryCode, current.phone, current.otp, current.password)) {
                is ApiResult.Success -> markLoggedIn(current.phone, passwordReset = true)
                is ApiResult.Error -> {
                    val safeError = reset.message.ifBlank {
                        "পাসওয়ার্ড রিসেট করা যায়নি। অটিপি ও নতুন পাসওয়ার্ড যাচাই করুন।"
                    }
                    _uiState.update { it.copy(isLoading = false, error = safeError) }
                }
            }
        }
    }

    /**
     * Ends the reset success display by clearing passwordResetSuccess and raising
     * registrationCompleted, the same flag that a registration sets.
     */
    fun finishPasswordResetSuccess() { _uiState.update { it.copy(passwordResetSuccess = false, registrationCompleted = true) } }

    /**
     * Accepts exactly 11 digits: a leading 01, a third digit from 3 to 9, then eight more.
     * "01712345678" matches, "01212345678" fails on the third digit, and "8801712345678" fails on
     * the prefix.
     */
    private fun isValidBangladeshPhone(phone: String): Boolean {
        return Regex("^01[3-9][0-9]{8}$").matches(phone)
    }

    /**
     * Returns the contact as digits when it is a valid phone, or null for an email or a number
     * that fails the format check, so callers treat null as the single rejection signal.
     */
    private fun normalizedPhone(): String? {
        val phone = _uiState.value.contact.trim()
        if (phone.contains("@")) return null
        val digits = phone.filter(Char::isDigit)
        return if (isValidBangladeshPhone(digits)) digits else null
    }

    /**
     * Entry to OTP login: checks the number's format, confirms an account exists, then sends a
     * LOGIN OTP and moves to LOGIN_OTP. A number with no account gets an error and no code.
     */
    fun submitLoginContact() {
        val phone = normalizedPhone()
        if (phone == null) {
            _uiState.update { it.copy(error = "ফোন নম্বর অবশ্যই ১১ সংখ্যার হতে হবে।") }
            return
        }
        // This snapshot is taken after the format check. countryCode is read from it inside the
        // coroutine, so edits made while the request runs do not change the call.
        val current = _uiState.value

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, phone = phone, error = null) }
            when (val exists = repository.checkPhoneExists(current.countryCode, phone)) {
                is ApiResult.Error -> {
                    val safeError = exists.message.ifBlank {
                        "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
                    }
                    _uiState.update { it.copy(isLoading = false, error = safeError) }
                    return@launch
                }
                is ApiResult.Success -> if (!exists.data) {
                    _uiState.update { it.copy(isLoading = false, error = "এই নাম্বারে কোনো একাউন্ট নেই। একটি একাউন্ট খুলুন।") }
                    return@launch
                }
            }

            when (val result = repository.sendOtp(current.countryCode, phone, OtpPurpose.LOGIN)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isLoading = false, step = AuthStep.LOGIN_OTP, otp = "") }
                    // The countdown starts only after a successful send, so resendOtp stays
                    // blocked until it reaches 0.
                    startResendTimer()
                }
                is ApiResult.Error -> {
                    val safeError = result.message.ifBlank {
                        "অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
                    }
                    _uiState.update { it.copy(isLoading = false, error = safeError) }
                }
            }
        }
    }

    /**
     * OTP login is two calls: verifyOtp must succeed before loginWithOtp is tried with the same
     * code. Either failure leaves the step unchanged and shows an error.
     */
    fun submitLoginOtp() {
        val current = _uiState.value
        if (current.otp.length < 4) { _uiState.update { it.copy(error = "অটিপি দিন।") }; return }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val verify = repository.verifyOtp(current.countryCode, current.phone, current.otp, OtpPurpose.LOGIN)) {
                is ApiResult.Success -> Unit
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isLoading = false, error = verify.message) }
                    return@launch
                }
            }
            // Any loginWithOtp failure is reported with the fixed no-account message, not the
            // repository's message.
            when (repository.loginWithOtp(current.countryCode, current.phone, current.otp)) {
                is ApiResult.Success -> markLoggedIn(current.phone)
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = "এই নাম্বারে কোনো একাউন্ট নেই। একটি একাউন্ট খুলুন।") }
            }
        }
    }

    /**
     * Accepts either an email or a phone number in contact. The phone format rule applies only
     * when the value has no '@'.
     */
    fun submitPasswordLogin() {
        val current = _uiState.value
        // Only trimmed here. The digit filter below is used for the check alone, so the value
        // passed to loginWithPassword and stored as phone keeps any spaces or dashes.
        val phone = current.contact.trim()
        
        // If it contains "@", it's an email, so we bypass the phone length check
        if (!phone.contains("@")) {
            val digits = phone.filter(Char::isDigit)
            if (!isValidBangladeshPhone(digits)) { 
                _uiState.update { it.copy(error = "ফোন নম্বর অবশ্যই ১১ সংখ্যার হতে হবে।") }
                return 
            }
        }
        
        // Only a blank password is rejected. The 4 to 16 length rule applies to new passwords, not
        // to login.
        if (current.password.isBlank()) { 
            _uiState.update { it.copy(error = "পাসওয়ার্ড দিন।") }
            return 
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, phone = phone, error = null) }
            when (val result = repository.loginWithPassword(current.countryCode, phone, current.password)) {
                is ApiResult.Success -> markLoggedIn(phone)
                is ApiResult.Error -> {
                    val safeError = result.message.ifBlank {
                        "ফোন নাম্বার বা পাসওয়ার্ড সঠিক নয়।"
                    }
                    _uiState.update { it.copy(isLoading = false, error = safeError) }
                }
            }
        }
    }

    /**
     * Registration without OTP: checks name, then phone format, then password length, so the
     * message for the first failing field is shown. It then requires that the number has no
     * account yet.
     */
    fun submitRegistration() {
        val current = _uiState.value
        val phone = current.contact.trim().filter(Char::isDigit)
        
        if (current.name.isBlank()) {
            _uiState.update { it.copy(error = "আপনার নাম দিন।") }
            return
        }
        
        if (!isValidBangladeshPhone(phone)) {
            _uiState.update { it.copy(error = "ফোন নম্বর অবশ্যই ১১ সংখ্যার হতে হবে।") }
            return
        }
        
        if (current.password.length !in 4..16) {
            _uiState.update { it.copy(error = "পাসওয়ার্ড ৪ থেকে ১৬ অক্ষরের হতে হবে।") }
            return
        }
        
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, phone = phone, error = null) }

            when (val exists = repository.checkPhoneExists(current.countryCode, phone)) {
                is ApiResult.Error -> {
                    val safeError = exists.message.ifBlank {
                        "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
                    }
                    _uiState.update { it.copy(isLoading = false, error = safeError) }
                    return@launch
                }
                is ApiResult.Success -> if (exists.data) {
                    _uiState.update { it.copy(isLoading = false, error = "এই নাম্বারে ইতিমধ্যে একাউন্ট আছে।লগইন করুন।") }
                    return@launch
                }
            }

            // The email is passed as typed, possibly empty, since nothing here checks it.
            when (val registration = repository.registerWithoutOtp(current.name, current.countryCode, phone, current.email, current.password)) {
                is ApiResult.Success -> markLoggedIn(phone, current.name, registration = true)
                is ApiResult.Error -> {
                    // Fall back to a password login when registration fails
                    when (repository.loginWithPassword(current.countryCode, phone, current.password)) {
                        is ApiResult.Success -> markLoggedIn(phone, current.name, registration = true)
                        is ApiResult.Error -> {
                            // When both registration and the fallback login fail, the
                            // registration's message is shown, not the login's. A local
                            // already-registered message stands in when it is blank.
                            val safeError = registration.message.ifBlank {
                                "এই নাম্বারে ইতিমধ্যে একাউন্ট আছে।লগইন করুন।"
                            }
                            _uiState.update { it.copy(isLoading = false, error = safeError) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Second half of an OTP registration: checks a REGISTER code for state.phone, then registers
     * with that same code. If registration fails, it tries a password login with the same
     * credentials.
     */
    fun submitRegisterOtp() {
        val current = _uiState.value
        if (current.otp.length < 4) { _uiState.update { it.copy(error = "অটিপি দিন।") }; return }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val verify = repository.verifyOtp(current.countryCode, current.phone, current.otp, OtpPurpose.REGISTER)) {
                is ApiResult.Success -> Unit
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isLoading = false, error = verify.message) }
                    return@launch
                }
            }
            when (val registration = repository.registerWithOtp(current.name, current.countryCode, current.phone, current.email, current.password, current.otp)) {
                is ApiResult.Success -> markLoggedIn(current.phone, current.name, registration = true)
                is ApiResult.Error -> {
                    // Fall back to a password login when registration fails
                    when (repository.loginWithPassword(current.countryCode, current.phone, current.password)) {
                        is ApiResult.Success -> markLoggedIn(current.phone, current.name, registration = true)
                        is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = registration.message) }
                    }
                }
            }
        }
    }

    /**
     * Resends the code for whichever flow the current step belongs to.
     */
    fun resendOtp() {
        val current = _uiState.value
        // Ignored while the countdown runs. resendSecondsLeft returns to 0 when the timer finishes
        // or goBack resets it.
        if (current.resendSecondsLeft > 0) return
        
        // REGISTER_OTP and RESET_PASSWORD_OTP map to their own purposes; every other step uses
        // LOGIN.
        val purpose = when (current.step) {
            AuthStep.REGISTER_OTP -> OtpPurpose.REGISTER
            AuthStep.RESET_PASSWORD_OTP -> OtpPurpose.RESET_PASSWORD
            else -> OtpPurpose.LOGIN
        }
        
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            // A successful resend restarts the countdown. A failure shows the repository's message
            // unchanged.
            when (val result = repository.resendOtp(current.countryCode, current.phone, purpose)) {
                is ApiResult.Success -> { _uiState.update { it.copy(isLoading = false) }; startResendTimer() }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    fun goBack() {
        // Cancels the countdown before changing steps, so the old timer cannot overwrite the reset
        // of resendSecondsLeft to 0 below.
        resendJob?.cancel()
        _uiState.update { state ->
            val prevStep = when (state.step) {
                AuthStep.REGISTER_OTP -> AuthStep.REGISTER
                AuthStep.RESET_PASSWORD_OTP -> AuthStep.FORGOT_PASSWORD
                AuthStep.RESET_PASSWORD_NEW -> AuthStep.RESET_PASSWORD_OTP
                AuthStep.REGISTER -> AuthStep.PASSWORD_LOGIN
                AuthStep.FORGOT_PASSWORD -> AuthStep.PASSWORD_LOGIN
                AuthStep.PASSWORD_LOGIN -> AuthStep.LOGIN_CONTACT
                AuthStep.LOGIN_OTP -> AuthStep.LOGIN_CONTACT
                AuthStep.LOGIN_CONTACT -> AuthStep.LOGIN_CONTACT
            }
            // Clearing otp keeps a code from one flow from being submitted in another. Contact,
            // phone and password are kept.
            state.copy(step = prevStep, otp = "", error = null, resendSecondsLeft = 0)
        }
    }

    /**
     * Lowers registrationCompleted, which markLoggedIn and finishPasswordResetSuccess raise, so
     * the flag works as a one-shot signal.
     */
    fun consumeRegistrationCompleted() { _uiState.update { it.copy(registrationCompleted = false) } }

    /**
     * Reads the stored session back into state and, when logged in, syncs OneSignalManager again.
     * Unlike resetFlow, it leaves the current step and form fields as they are.
     */
    fun refreshSession() {
        if (repository.isLoggedIn()) OneSignalManager.syncLoggedInCustomer(getApplication())
        _uiState.update {
            it.copy(
                isLoggedIn = repository.isLoggedIn(),
                loggedInName = repository.session.displayName,
                loggedInPhone = repository.session.phoneNumber,
            )
        }
    }

    fun resetFlow() {
        resendJob?.cancel()
        // Replaces the whole state with a fresh AuthUiState, dropping step, inputs, errors and the
        // countdown. Only the login fields are read back from the repository.
        _uiState.value = AuthUiState(
            isLoggedIn = repository.isLoggedIn(),
            loggedInName = repository.session.displayName,
            loggedInPhone = repository.session.phoneNumber,
        )
    }

    fun logOut() {
        // resetFlow runs after both logout calls, so the state it rebuilds from the repository
        // reflects the logout.
        viewModelScope.launch {
            repository.logout()
            OneSignalManager.logout()
            resetFlow()
        }
    }

    /**
     * Common success path for every flow. The name default is evaluated at call time from the
     * session, so a caller that passes no name shows the stored display name, or an empty string
     * when there is none.
     */
    private fun markLoggedIn(
        phone: String,
        name: String = repository.session.displayName.orEmpty(),
        registration: Boolean = false,
        passwordReset: Boolean = false,
    ) {
        // Runs before the state changes to logged in.
        OneSignalManager.syncLoggedInCustomer(getApplication())
        _uiState.update {
            // Returns the step to LOGIN_CONTACT and clears otp and password, so neither stays in
            // state after login. registrationCompleted and passwordResetSuccess record which flow
            // finished.
            it.copy(
                isLoading = false,
                step = AuthStep.LOGIN_CONTACT,
                isLoggedIn = true,
                registrationCompleted = registration,
                passwordResetSuccess = passwordReset,
                loggedInName = name,
                loggedInPhone = phone,
                otp = "",
                password = "",
            )
        }
        // Runs separately from the state update above. When the profile refresh finishes, the
        // display name and number are replaced with the session's values. For an email login,
        // loggedInPhone holds the email until then.
        viewModelScope.launch {
            repository.refreshWordPressProfile()
            _uiState.update {
                it.copy(
                    loggedInName = repository.session.displayName,
                    loggedInPhone = repository.session.phoneNumber,
                )
            }
        }
        // After a reset the success flag stays up for 1800 ms. finishPasswordResetSuccess then
        // runs only if nothing has cleared the flag in the meantime, so a reset of the flow is not
        // followed by a registrationCompleted signal.
        if (passwordReset) {
            viewModelScope.launch {
                delay(1800)
                if (_uiState.value.passwordResetSuccess) {
                    finishPasswordResetSuccess()
                }
            }
        }
    }

    private fun startResendTimer() {
        // Cancels any earlier countdown first, so two timers never write values alternately.
        resendJob?.cancel()
        resendJob = viewModelScope.launch {
            // Counts 60 down to 0 inclusive, one value per second: state shows 60 at once and
            // reaches 0 after about 60 seconds. The 0 is what unblocks resendOtp.
            for (seconds in 60 downTo 0) {
                _uiState.update { it.copy(resendSecondsLeft = seconds) }
                delay(1_000)
            }
        }
    }
}
