/*
 * Runs AuthViewModel's OTP sign-in from contact entry through to the logged-in state. It also
 * checks that a badly formed phone number stops the flow before any request is sent.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    private val stub = AppTestSupport.stub()

    @Before
    fun setUp() {
        stub.reset()
    }

    @Test
    fun otpSignInLogsTheCustomerIn() {
        val vm = AuthViewModel(RuntimeEnvironment.getApplication())
        vm.showOtpLogin()
        // The entry may contain dashes and spaces; the phone is later reported as the digits-only
        // 01700000000.
        vm.updateContact("017-0000 0000")
        vm.submitLoginContact()
        awaitUntil { vm.uiState.value.step == AuthStep.LOGIN_OTP }
        // The OTP is read back from the stub, where it was recorded under the digits-only number.
        vm.updateOtp(stub.lastOtp("01700000000")!!)
        vm.submitLoginOtp()
        awaitUntil { vm.uiState.value.isLoggedIn && vm.uiState.value.loggedInName == "Demo Customer" }
        assertEquals("01700000000", vm.uiState.value.loggedInPhone)
        assertEquals(null, vm.uiState.value.error)
    }

    @Test
    fun invalidPhoneIsRejectedBeforeAnyRequest() {
        val vm = AuthViewModel(RuntimeEnvironment.getApplication())
        vm.showOtpLogin()
        vm.updateContact("01212345678")
        vm.submitLoginContact()
        // Asserted straight after submit with no wait, so the rejection has to happen
        // synchronously.
        assertEquals("ফোন নম্বর অবশ্যই ১১ সংখ্যার হতে হবে।", vm.uiState.value.error)
        assertEquals(AuthStep.LOGIN_CONTACT, vm.uiState.value.step)
        assertTrue(stub.log.none { "check-phone" in it || "send_otp" in it })
    }
}
