/*
 * Runs the checkout screen's state, from the cached delivery form and a delivery-slot list
 * refreshed every second to the submitted order. The form is kept in a private preferences file
 * and mirrored into the auth session's saved address. submitOrder checks the form, the phone
 * number, the chosen slot and the minimum subtotal first. Its coroutine then sets the customer
 * address, settles a shipping rate, matches the slot against the delivery-date service and writes
 * that match as a cart extension. It then submits through up to four checkout routes, stopping at
 * the first success. Each step publishes its outcome, either an order or an error message, through
 * uiState.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.data.model.Address
import com.mitatra.app.data.model.Cart
import com.mitatra.app.data.model.CheckoutRequest
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.util.AppConfig
import com.mitatra.app.util.DeliveryAreaStore
import com.mitatra.app.util.DeliverySlotOption
import com.mitatra.app.util.DeliverySlots
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.pow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CheckoutViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = StoreRepository(application)
    private val authRepository = AuthRepository(application)
    private val _uiState = MutableStateFlow(CheckoutUiState())
    val uiState: StateFlow<CheckoutUiState> = _uiState.asStateFlow()

    init {
        // The same preferences file is written by updateForm and prefillLoggedInCustomer, so a new
        // instance starts with the form as last edited.
        val prefs = application.getSharedPreferences("mitatra_checkout_cache", Application.MODE_PRIVATE)
        _uiState.value = _uiState.value.copy(
            form = CheckoutFormState(
                fullName = prefs.getString("full_name", "").orEmpty(),
                phone = prefs.getString("phone", "").orEmpty(),
                address = prefs.getString("address", "").orEmpty()
            )
        )
        // The first refresh passes false, so the first available slot is selected.
        refreshSlots()
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled as the ViewModel is cleared.
            // Each tick drops slots that are no longer offered while keeping a selection that is
            // still listed.
            while (true) {
                delay(1_000L)
                refreshSlots(keepExistingSelectionIfStillValid = true)
            }
        }
    }

    private fun refreshSlots(keepExistingSelectionIfStillValid: Boolean = false) {
        val slots = DeliverySlots.availableSlots()
        val currentSelected = _uiState.value.selectedSlotId
        // A selection is kept only on timer refreshes and only if its id is still in the new list.
        // Otherwise the first slot is chosen, or null if the list is empty.
        val shouldKeep = keepExistingSelectionIfStillValid && slots.any { it.id == currentSelected }
        _uiState.value = _uiState.value.copy(
            slots = slots,
            selectedSlotId = if (shouldKeep) currentSelected else slots.firstOrNull()?.id
        )
    }

    fun precalculateShipping(cart: Cart?, onUpdated: (Cart) -> Unit) {
        // Nothing runs for a missing or empty cart, a cart without shipping, or one whose shipping
        // total is already known. This stops the placeholder address below from being re-sent once
        // rates exist.
        if (cart == null || cart.items.isEmpty() || !cart.needsShipping || cart.totals.totalShipping != null) return
        viewModelScope.launch {
            // A fixed placeholder address lets the store return shipping rates before the customer
            // has entered real details.
            val defaultAddress = Address(
                firstName = "Guest", lastName = "Customer", address_1 = "Gazipur",
                city = "Gazipur", state = "Gazipur", postcode = "1700", country = "BD", email = "preview@guest.store.example", phone = "0000000000"
            )
            val updatedCartResult = repository.updateCustomerAddress(defaultAddress)
            if (updatedCartResult is ApiResult.Success) {
                var currentCart = updatedCartResult.data
                // Only packages with no selected rate get their first rate chosen. A failed
                // selection keeps the previous cart, so later packages still build on the latest
                // successful result.
                currentCart.shippingRates.forEach { ratePackage ->
                    if (!ratePackage.rates.any { it.selected }) {
                        ratePackage.rates.firstOrNull()?.let { rate ->
                            val rateResult = repository.selectShippingRate(ratePackage.packageId, rate.rateId)
                            if (rateResult is ApiResult.Success) {
                                currentCart = rateResult.data
                            }
                        }
                    }
                }
                // The callback runs only when the address update succeeded, and it gets the cart
                // after the last successful rate selection.
                onUpdated(currentCart)
            }
        }
    }

    fun prefillLoggedInCustomer(name: String, phone: String) {
        // A blank name or phone keeps the value already in the form. Because this goes through
        // updateForm, it is also written to preferences and the session.
        updateForm { current ->
            current.copy(
                fullName = name.ifBlank { current.fullName },
                phone = phone.ifBlank { current.phone }
            )
        }
        viewModelScope.launch {
            when (val result = authRepository.getWordPressProfile()) {
                is ApiResult.Success -> {
                    // A blank profile address falls back to the session's saved address. The
                    // address is written back and applied only when one of them is non-blank.
                    val address = result.data.customerAddress().ifBlank { authRepository.session.savedAddress.orEmpty() }
                    if (address.isNotBlank()) {
                        authRepository.session.savedAddress = address
                        getApplication<Application>()
                            .getSharedPreferences("mitatra_checkout_cache", Application.MODE_PRIVATE)
                            .edit()
                            .putString("address", address)
                            .apply()
                        updateForm { current -> current.copy(address = address) }
                    }
                }
                is ApiResult.Error -> {
                    // If the profile request fails, the form is filled from the session's saved
                    // address, which is left unchanged.
                    val savedAddress = authRepository.session.savedAddress.orEmpty()
                    if (savedAddress.isNotBlank()) {
                        updateForm { current -> current.copy(address = savedAddress) }
                    }
                }
            }
        }
    }

    /**
     * The lambda gets the current form and its result replaces it whole. Every call writes all
     * three fields to preferences and overwrites the session's saved address, even with an empty
     * one.
     */
    fun updateForm(update: (CheckoutFormState) -> CheckoutFormState) {
        val newForm = update(_uiState.value.form)
        _uiState.value = _uiState.value.copy(form = newForm)
        getApplication<Application>()
            .getSharedPreferences("mitatra_checkout_cache", Application.MODE_PRIVATE)
            .edit()
            .putString("full_name", newForm.fullName)
            .putString("phone", newForm.phone)
            .putString("address", newForm.address)
            .apply()
        authRepository.session.savedAddress = newForm.address
    }

    fun selectSlot(slotId: String) {
        // The id is stored as given. submitOrder later reports a missing-slot error if it matches
        // no slot in the current list.
        _uiState.value = _uiState.value.copy(selectedSlotId = slotId)
    }

    fun submitOrder(cart: Cart?, paymentMethod: String = "cod") {
        val current = _uiState.value
        val form = current.form
        // These checks run synchronously on a snapshot of the state, before any network call, and
        // each failure returns with an error on that snapshot.
        val selectedSlot = current.slots.firstOrNull { it.id == current.selectedSlotId }

        if (form.fullName.isBlank() || form.phone.isBlank() || form.address.isBlank()) {
            _uiState.value = current.copy(error = "দয়া করে ডেলিভারির তথ্যগুলি পুরণ করুন.")
            return
        }

        if (!isValidBangladeshMobile(form.phone)) {
            _uiState.value = current.copy(error = "The Number Must Be 11 Digits Long")
            return
        }

        if (selectedSlot == null) {
            _uiState.value = current.copy(error = "দয়া করে ডেলিভারির সময় নির্বাচন করুন।")
            return
        }

        val currentSubtotal = if (cart == null) {
            0.0
        } else {
            // The subtotal is sent in minor units with the exponent given separately, e.g.
            // totalItems "4230" with minor unit 2 gives 4230 / 100 = 42.3. A total that can't be
            // parsed counts as 0.0 and so fails the minimum check.
            val exponent = cart.totals.currencyMinorUnit.toDouble()
            val divisor = 10.0.pow(exponent)
            val subtotalMinor = cart.totals.totalItems.toDoubleOrNull() ?: 0.0
            subtotalMinor / divisor
        }

        val minimumRequired = AppConfig.MINIMUM_ORDER_AMOUNT_TK

        if (currentSubtotal < minimumRequired) {
            val minTarget = String.format("%.0f", minimumRequired)
            // With a subtotal of 42.3 the gap is 17.7, shown as "18", as the gap is rounded up.
            val diffRequired = String.format("%.0f", ceil(minimumRequired - currentSubtotal))
            _uiState.value = current.copy(error = "Minimum order is ৳$minTarget. add ৳$diffRequired more to checkout.")
            return
        }

        // With limit 2, "X Y Z" splits into "X" and "Y Z". A single word is used as both first and
        // last name.
        val nameParts = form.fullName.trim().split(Regex("\\s+"), limit = 2)
        val firstName = nameParts.getOrNull(0).orEmpty()
        val lastName = nameParts.getOrNull(1) ?: firstName
        // The email is built from the phone's digits, so "017-1234-5678" gives "01712345678"
        // before the fixed domain. It becomes "guest" only when the phone has no digits.
        val email = form.phone.filter { it.isDigit() }.ifBlank { "guest" } + "@guest.store.example"

        val formAddress = Address(
            firstName = firstName,
            lastName = lastName,
            address_1 = form.address,
            city = "Gazipur",
            state = "Gazipur",
            postcode = "1700",
            country = "BD",
            email = email,
            phone = form.phone
        )

        viewModelScope.launch {
            // isSubmitting is set inside the coroutine, so each later exit path below must clear
            // it along with setting its result.
            _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)

            val addressResult = repository.updateCustomerAddress(formAddress)
            if (addressResult is ApiResult.Error) {
                _uiState.value = _uiState.value.copy(isSubmitting = false, error = addressResult.message)
                return@launch
            }

            // The cast holds because the Error case returned above.
            val selectedCart = (addressResult as ApiResult.Success).data
            var selectedShippingRateId: String? = null
            if (selectedCart.needsShipping) {
                // A package with a selected rate keeps it, and one without gets its first rate
                // selected on the server. With several packages, the id kept is from the last
                // package handled.
                selectedCart.shippingRates.forEach { ratePackage ->
                    val selectedRate = ratePackage.rates.firstOrNull { it.selected }
                    if (selectedRate != null) {
                        selectedShippingRateId = selectedRate.rateId
                    } else {
                        val fallbackRate = ratePackage.rates.firstOrNull()
                        if (fallbackRate == null) {
                            _uiState.value = _uiState.value.copy(isSubmitting = false, error = "এই ঠিকানার জন্য কোনো ডেলিভারি পদ্ধতি পাওয়া যায়নি।")
                            return@launch
                        }
                        val selectRateResult = repository.selectShippingRate(ratePackage.packageId, fallbackRate.rateId)
                        if (selectRateResult is ApiResult.Error) {
                            _uiState.value = _uiState.value.copy(isSubmitting = false, error = selectRateResult.message)
                            return@launch
                        }
                        selectedShippingRateId = fallbackRate.rateId
                    }
                }
            }

            val shippingRateId = selectedShippingRateId
            // The id stays null when the cart needs no shipping or has no rate packages.
            // Submission stops here because slot lookup needs a shipping method.
            if (shippingRateId == null) {
                _uiState.value = _uiState.value.copy(isSubmitting = false, error = "এই ঠিকানার জন্য কোনো ডেলিভারি পদ্ধতি পাওয়া যায়নি।")
                return@launch
            }

            val resolvedSlot = resolveIconicDeliverySlot(selectedSlot, shippingRateId)
            if (resolvedSlot is ApiResult.Error) {
                _uiState.value = _uiState.value.copy(isSubmitting = false, error = resolvedSlot.message)
                return@launch
            }
            val slotSelection = (resolvedSlot as ApiResult.Success).data

            // The matched date and timeslot are stored on the cart before checkout, and the same
            // values are sent again in the checkout extensions.
            val extensionResult = repository.updateIconicDeliveryExtension(
                date = slotSelection.date,
                dateYmd = slotSelection.dateYmd,
                timeslot = slotSelection.timeslotValue
            )
            if (extensionResult is ApiResult.Error) {
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    error = friendlyCheckoutError(extensionResult.message)
                )
                return@launch
            }

            // The note always names the slot label and adds the delivery area only when one has
            // been chosen.
            val orderNote = buildString {
                append("Delivery time: ${selectedSlot.label}")
                val area = DeliveryAreaStore.selected(getApplication<Application>())
                if (area.isNotBlank()) {
                    append("\nDelivery area: $area")
                }
            }

            val checkoutRequest = CheckoutRequest(
                billingAddress = formAddress,
                shippingAddress = formAddress,
                paymentMethod = paymentMethod,
                customerNote = orderNote,
                additionalFields = mapOf("mitatra/delivery_slot" to selectedSlot.label),
                extensions = mapOf(
                    "iconic-wds" to mapOf(
                        "date" to slotSelection.date,
                        "date_ymd" to slotSelection.dateYmd,
                        "timeslot" to slotSelection.timeslotValue
                    )
                )
            )

            // Only errors that look like a missing route fall through to the other routes. In
            // order these are the REST route, then an order submit with the cached checkout's
            // order id and key, then the REST form of that submit. The first success sets order.
            when (val checkoutResult = repository.submitCheckout(checkoutRequest)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(isSubmitting = false, order = checkoutResult.data)
                is ApiResult.Error -> {
                    if (isRouteMissing(checkoutResult.message)) {
                        when (val restResult = repository.submitCheckoutViaRestRoute(checkoutRequest)) {
                            is ApiResult.Success -> _uiState.value = _uiState.value.copy(isSubmitting = false, order = restResult.data)
                            is ApiResult.Error -> {
                                when (val cacheResult = repository.getCheckout()) {
                                    is ApiResult.Success -> {
                                        val orderId = cacheResult.data.orderId
                                        val orderKey = cacheResult.data.orderKey
                                        when (val fallbackResult = repository.submitCheckoutOrder(orderId, orderKey, checkoutRequest)) {
                                            is ApiResult.Success -> {
                                                _uiState.value = _uiState.value.copy(isSubmitting = false, order = fallbackResult.data)
                                            }
                                            is ApiResult.Error -> {
                                                when (val fb = repository.submitCheckoutOrderViaRestRoute(orderId, orderKey, checkoutRequest)) {
                                                    is ApiResult.Success -> _uiState.value = _uiState.value.copy(isSubmitting = false, order = fb.data)
                                                    is ApiResult.Error -> _uiState.value = _uiState.value.copy(isSubmitting = false, error = "দোকানের চেকআউট সেবায় সংযোগ করা যায়নি। কিছুক্ষণ পর আবার চেষ্টা করুন।")
                                                }
                                            }
                                        }
                                    }
                                    is ApiResult.Error -> _uiState.value = _uiState.value.copy(isSubmitting = false, error = "দোকানের চেকআউট সেবায় সংযোগ করা যায়নি। কিছুক্ষণ পর আবার চেষ্টা করুন।")
                                }
                            }
                        }
                    } else {
                        // Other checkout errors are mapped to a short message, not shown raw.
                        _uiState.value = _uiState.value.copy(isSubmitting = false, error = friendlyCheckoutError(checkoutResult.message))
                    }
                }
            }
        }
    }

    private data class ResolvedIconicSelection(
        val date: String,
        val dateYmd: String,
        val timeslotValue: String
    )

    /**
     * Non-digits are removed first, so "017-1234-5678" passes. The result must be 11 digits
     * starting with 01 and a third digit from 3 to 9, so a number with a country prefix or
     * starting 012 fails.
     */
    fun isValidBangladeshMobile(phone: String): Boolean {
        val cleanedPhone = phone.filter { it.isDigit() }
        val regex = "^01[3-9]\\d{8}$".toRegex()
        return cleanedPhone.matches(regex)
    }

    private suspend fun resolveIconicDeliverySlot(
        selectedSlot: DeliverySlotOption,
        shippingMethod: String
    ): ApiResult<ResolvedIconicSelection> {
        // The target date is today, or tomorrow for a tomorrow slot, in the device's default time
        // zone. Locale.US keeps the yyyyMMdd digits in ASCII.
        val targetCalendar = Calendar.getInstance()
        if (selectedSlot.isTomorrow) {
            targetCalendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        val targetYmd = SimpleDateFormat("yyyyMMdd", Locale.US).format(targetCalendar.time)

        val checkoutDataResult = repository.getIconicCheckoutData(shippingMethod)
        if (checkoutDataResult !is ApiResult.Success) {
            return ApiResult.Error("Delivery slots could not be verified. Please try again.")
        }

        // The date must be among the service's bookable dates for this shipping method. Otherwise
        // the slot counts as no longer available.
        val iconicDate = checkoutDataResult.data.bookableDates.firstOrNull { it.ymd == targetYmd }
            ?: return ApiResult.Error("The selected delivery time is no longer available. Please choose another time.")

        val slotsResult = repository.getIconicSlotsOnDate(targetYmd, shippingMethod)
        if (slotsResult !is ApiResult.Success) {
            return ApiResult.Error("The selected delivery time is no longer available. Please choose another time.")
        }

        val availableSlots = slotsResult.data.data?.timeslot.orEmpty()
        val selectedStartMinutes = selectedSlotStartMinutes(selectedSlot)
        val selectedEndMinutes = selectedSlotEndMinutes(selectedSlot)
        // A slot matches only when both its start and end, turned into minutes since midnight,
        // equal the configured times of the chosen slot. An unparsable time gives null and never
        // matches.
        val matchedSlot = availableSlots.firstOrNull { slot ->
            parseHmMinutes(slot.timefrom.stripped) == selectedStartMinutes &&
                parseHmMinutes(slot.timeto.stripped) == selectedEndMinutes
        }
            ?: return ApiResult.Error("The selected delivery time is not configured for this shipping method. Please choose another time.")

        // A matched slot with a blank value can't be sent as a timeslot, so it is treated as
        // unverified.
        if (matchedSlot.value.isBlank()) {
            return ApiResult.Error("The selected delivery time could not be verified. Please try again.")
        }

        return ApiResult.Success(
            ResolvedIconicSelection(
                date = iconicDate.formatted,
                dateYmd = targetYmd,
                timeslotValue = matchedSlot.value
            )
        )
    }

    private fun selectedSlotStartMinutes(slot: DeliverySlotOption): Int {
        // The config index is the text after the last underscore, so "x_2" uses DELIVERY_SLOTS[2].
        // An id with no underscore yields the default "-0", which parses to 0. A non-numeric
        // suffix also gives 0, and an index out of range falls back to the first config.
        val slotIndex = slot.id.substringAfterLast("_", "-0").toIntOrNull() ?: 0
        val config = AppConfig.DELIVERY_SLOTS.getOrNull(slotIndex) ?: AppConfig.DELIVERY_SLOTS.first()
        // For example, a config starting at 9:30 gives 9 * 60 + 30 = 570.
        return config.startHour * 60 + config.startMinute
    }

    private fun selectedSlotEndMinutes(slot: DeliverySlotOption): Int {
        val slotIndex = slot.id.substringAfterLast("_", "-0").toIntOrNull() ?: 0
        val config = AppConfig.DELIVERY_SLOTS.getOrNull(slotIndex) ?: AppConfig.DELIVERY_SLOTS.first()
        return config.endHour * 60 + config.endMinute
    }

    private fun parseHmMinutes(value: String): Int? {
        // Only the digits are read, so "09:30" and "09:30 am" both give "0930", which is 570
        // minutes. "9:30" gives three digits and returns null. Hours are not shifted for pm.
        val digits = value.filter(Char::isDigit)
        if (digits.length != 4) return null
        val hour = digits.substring(0, 2).toIntOrNull() ?: return null
        val minute = digits.substring(2, 4).toIntOrNull() ?: return null
        return hour * 60 + minute
    }

    private fun isRouteMissing(message: String): Boolean {
        // The match is a substring test on the message, so any message containing "404" counts as
        // a missing route.
        return message.contains("no route", ignoreCase = true) ||
            message.contains("route found", ignoreCase = true) ||
            message.contains("rest_no_route", ignoreCase = true) ||
            message.contains("404", ignoreCase = true)
    }

    private fun friendlyCheckoutError(message: String): String {
        val lower = message.lowercase(Locale.ROOT)
        // The branches are tried in order, so a message naming both an address field and a
        // shipping rate gets the address message.
        return when {
            "billing_address" in lower || "shipping_address" in lower ->
                "We couldn't validate the delivery details. Please check your information and try again."
            "shipping" in lower && "rate" in lower ->
                "এই ঠিকানার জন্য কোনো ডেলিভারি পদ্ধতি পাওয়া যায়নি।"
            "payment" in lower ->
                "The selected payment method could not be processed. Please try again."
            else ->
                "অর্ডারটি সম্পন্ন করা যায়নি। আবার চেষ্টা করুন।"
        }
    }
}
