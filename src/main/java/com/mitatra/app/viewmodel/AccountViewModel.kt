/*
 * Holds the editable account profile for a screen in one StateFlow and pushes changes through
 * AuthRepository and its session. load fills the state from the WordPress profile, and each update
 * method edits one field. save checks the fields locally. If the phone matches the session's
 * phone, it writes the profile at once; otherwise it sends an OTP and hands the new number to the
 * caller. saveAfterPhoneVerification is meant to follow that callback: it confirms the OTP, stores
 * the phone in the session, then runs the same profile write.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.data.model.WpUserUpdate
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository
import com.mitatra.app.data.repository.OtpPurpose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val repository = AuthRepository(application)

    private val _state = MutableStateFlow(AccountProfileState())
    val state: StateFlow<AccountProfileState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Old error and success messages are cleared first so they don't show while the
            // profile loads.
            _state.update { it.copy(isLoading = true, error = null, success = null) }

            when (val result = repository.getWordPressProfile()) {
                is ApiResult.Success -> {
                    val user = result.data
                    // The whole state is replaced, not copied, so unsaved edits and newPassword go
                    // back to AccountProfileState defaults. The phone comes from the session,
                    // because the profile doesn't supply it here.
                    _state.value = AccountProfileState(
                        isLoading = false,
                        name = user.name.ifBlank {
                            // When name is blank, non-blank first and last names are joined by one
                            // space: first "" and last "Rahman" give "Rahman", not " Rahman".
                            listOf(user.first_name, user.last_name)
                                .filter { it.isNotBlank() }
                                .joinToString(" ")
                        },
                        phone = repository.session.phoneNumber.orEmpty(),
                        email = user.email,
                        address = user.customerAddress().ifBlank { repository.session.savedAddress.orEmpty() },
                    )
                }

                is ApiResult.Error -> {
                    // On failure the current fields stay as they are; only loading stops and the
                    // message is shown.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.message,
                        )
                    }
                }
            }
        }
    }

    fun updateName(value: String) {
        // Every field edit clears error and success, so a message only reflects the latest load or
        // save.
        _state.update { it.copy(name = value, error = null, success = null) }
    }

    fun updatePhone(value: String) {
        // Non-digits are dropped while typing: "017-1234" is stored as "0171234".
        _state.update { it.copy(phone = value.filter(Char::isDigit), error = null, success = null) }
    }

    fun updateEmail(value: String) {
        _state.update { it.copy(email = value, error = null, success = null) }
    }

    fun updateAddress(value: String) {
        _state.update { it.copy(address = value, error = null, success = null) }
    }

    fun updatePassword(value: String) {
        _state.update { it.copy(newPassword = value, error = null, success = null) }
    }

    /**
     * The checks run in order and stop at the first failure, which only sets error and never
     * touches isSaving.
     */
    fun save(onPhoneVerificationRequired: (String) -> Unit) {
        val current = _state.value

        if (current.name.isBlank()) {
            _state.update { it.copy(error = "Enter your name.") }
            return
        }

        // Email is optional: a blank value passes, a non-blank one must match the platform
        // pattern.
        if (current.email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(current.email).matches()) {
            _state.update { it.copy(error = "Enter a valid email address.") }
            return
        }

        val normalizedPhone = current.phone.filter(Char::isDigit)
        // This needs exactly 11 digits, starting with 01 and then 3 to 9. "01712345678" passes;
        // "01212345678" fails on its third digit.
        if (!normalizedPhone.matches(Regex("^01[3-9][0-9]{8}$"))) {
            _state.update { it.copy(error = "The Number Must Be 11 Digits Long") }
            return
        }

        // A blank password means no change; otherwise its length must be between 4 and 16,
        // inclusive.
        if (current.newPassword.isNotBlank() && current.newPassword.length !in 4..16) {
            _state.update { it.copy(error = "Password must be 4 to 16 characters long.") }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null, success = null) }

            // An unchanged phone number is saved directly; a new one must be verified by OTP first.
            val savedPhone = repository.session.phoneNumber.orEmpty().filter(Char::isDigit)
            // Both sides are cut to digits, so different formatting of the stored number doesn't
            // force an OTP.
            if (normalizedPhone == savedPhone) {
                saveWpProfile(current)
                return@launch
            }

            // The country code is passed apart from the local digits.
            when (val otpResult = repository.sendOtp("+880", normalizedPhone, OtpPurpose.UPDATE)) {
                is ApiResult.Success -> {
                    _state.update {
                        it.copy(
                            isSaving = false,
                        )
                    }
                    // isSaving is cleared before the callback, so the verification step starts
                    // idle; nothing has been saved yet.
                    onPhoneVerificationRequired(normalizedPhone)
                }

                is ApiResult.Error -> {
                    _state.update {
                        it.copy(
                            isSaving = false,
                            error = otpResult.message,
                        )
                    }
                }
            }
        }
    }

    fun saveAfterPhoneVerification(otp: String, onDone: () -> Unit = {}) {
        val current = _state.value
        // The snapshot is taken when this is called, so the phone sent to updatePhone is whatever
        // the state holds then.
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null, success = null) }

            val normalizedPhone = current.phone.filter(Char::isDigit)
            when (val verifyResult = repository.updatePhone(normalizedPhone, otp)) {
                is ApiResult.Error -> {
                    _state.update { it.copy(isSaving = false, error = verifyResult.message) }
                    return@launch
                }

                is ApiResult.Success -> {
                    // The session phone changes only after verification succeeds, so a later save
                    // with this number skips the OTP.
                    repository.session.phoneNumber = normalizedPhone
                }
            }

            saveWpProfile(current, onDone)
        }
    }

    private suspend fun saveWpProfile(current: AccountProfileState, onDone: () -> Unit = {}) {
        // A non-blank address goes to four meta keys, billing and shipping, each with and without
        // a leading underscore. A blank address sends no meta.
        val addressMeta = if (current.address.isNotBlank()) {
            mapOf(
                "billing_address_1" to current.address,
                "shipping_address_1" to current.address,
                "_billing_address_1" to current.address,
                "_shipping_address_1" to current.address,
            )
        } else {
            null
        }

        // A blank email or password becomes null.
        val update = WpUserUpdate(
            name = current.name,
            email = current.email.ifBlank { null },
            password = current.newPassword.takeIf { it.isNotBlank() },
            meta = addressMeta,
        )

        when (val result = repository.updateWordPressProfile(update)) {
            is ApiResult.Success -> {
                repository.session.displayName = current.name
                repository.session.email = current.email
                // The address is stored only when non-blank, so an empty save keeps the fallback
                // that load reads.
                if (current.address.isNotBlank()) {
                    repository.session.savedAddress = current.address
                }

                // newPassword is cleared after success so the next save doesn't send it again.
                _state.update {
                    it.copy(
                        isSaving = false,
                        success = "Changes saved successfully.",
                        newPassword = "",
                    )
                }
                // onDone runs only when the write succeeds.
                onDone()
            }

            is ApiResult.Error -> {
                _state.update {
                    it.copy(
                        isSaving = false,
                        error = result.message,
                    )
                }
            }
        }
    }
}
