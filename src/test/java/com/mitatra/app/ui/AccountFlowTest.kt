/*
 * Walks the launched app's account tab through sign-in with OTP or password, registration,
 * password reset, the saved address and log out, all against the stub server. Most tests drive the
 * Compose UI by visible label through the tap, type and waitText helpers. The last three drive
 * AuthViewModel and AccountViewModel directly and poll their state with awaitUntil. Server-side
 * effects are checked through the stub: codes it issued (lastOtp), its request log, and a direct
 * HTTP call replaying an old bearer token. The stub is reset before each test, and the app is
 * closed after it.
 */
package com.mitatra.app.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.remote.AuthSessionManager
import com.mitatra.app.util.AboutUsContent
import com.mitatra.app.util.AppConfig.AccountLabels
import com.mitatra.app.util.AppConfig.AuthLabels
import com.mitatra.app.viewmodel.AccountViewModel
import com.mitatra.app.viewmodel.AuthStep
import com.mitatra.app.viewmodel.AuthViewModel
import com.mitatra.app.viewmodel.awaitUntil
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign-in, registration, password reset, address and log out on the account tab, against the stub. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    /**
     * Empty, because each test launches the activity itself through AppTestSupport.launchApp.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val stub = AppTestSupport.stub()
    /**
     * Looked up at each use, so every test gets its own Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = stub.reset()

    @After
    fun tearDown() = AppTestSupport.closeApp()

    /**
     * Returns the launched scenario so a test can recreate the activity later.
     */
    private fun openAccount() = AppTestSupport.launchApp(rule).also { rule.tap("Account") }

    /**
     * Types into the contact and password fields by placeholder, then presses the login button.
     */
    private fun passwordLogin(phone: String, password: String) {
        rule.type(AuthLabels.CONTACT_PLACEHOLDER, phone)
        rule.type(AuthLabels.PASSWORD_PLACEHOLDER, password)
        rule.tap(AuthLabels.LOGIN_BUTTON)
    }

    /** The account shows [name] once signed in (the sign-in fields, which could hold it too, are gone). */
    private fun signedInAs(name: String) {
        rule.waitText("Log out")
        rule.waitText(name)
    }

    @Test
    fun otpSignInChecksThePhoneThenTheOtpAndShowsTheAccount() {
        openAccount()
        rule.tap(AuthLabels.OTP_TAB)
        // A four-digit contact is refused with INVALID_LOGIN_ERROR.
        rule.type(AuthLabels.CONTACT_PLACEHOLDER, "0170")
        rule.tap(AuthLabels.SEND_OTP_BUTTON)
        rule.waitText(AuthLabels.INVALID_LOGIN_ERROR)
        rule.type(AuthLabels.CONTACT_PLACEHOLDER, DEMO_PHONE)
        rule.tap(AuthLabels.SEND_OTP_BUTTON)
        // A wrong code first, to see the server's refusal, then the code the stub actually issued.
        rule.type(AuthLabels.OTP_PLACEHOLDER, "0000")
        rule.tap(AuthLabels.VERIFY_LOGIN_BUTTON)
        rule.waitText("Invalid OTP. Please try again.")
        rule.type(AuthLabels.OTP_PLACEHOLDER, stub.lastOtp(DEMO_PHONE)!!)
        rule.tap(AuthLabels.VERIFY_LOGIN_BUTTON)
        signedInAs(DEMO_NAME)
    }

    @Test
    fun aRegisteredUserCanSignInWithThePassword() {
        openAccount()
        rule.tap(AuthLabels.SIGNUP_ACTION)
        rule.type(AuthLabels.NAME_LABEL, "Rahim Uddin")
        rule.type(AuthLabels.REGISTER_CONTACT_PLACEHOLDER, "01811111111")
        rule.type(AuthLabels.PASSWORD_PLACEHOLDER, "pass1234")
        rule.tap(AuthLabels.REGISTER_BUTTON)
        signedInAs("Rahim Uddin")
        // Logging out and back in with the password proves the account was created with that
        // password.
        rule.tap("Log out")
        passwordLogin("01811111111", "pass1234")
        signedInAs("Rahim Uddin")
    }

    @Test
    fun aPasswordResetLetsTheNewPasswordInAndNotTheOld() {
        openAccount()
        rule.tap(AuthLabels.FORGOT_PASSWORD)
        rule.type(AuthLabels.RESET_PHONE_PLACEHOLDER, DEMO_PHONE)
        rule.tap(AuthLabels.SEND_OTP_BUTTON)
        // Waiting for the OTP screen ensures the code field exists before typing into it.
        rule.waitText(AuthLabels.OTP_TITLE)
        rule.type(AuthLabels.OTP_PLACEHOLDER, stub.lastOtp(DEMO_PHONE)!!)
        // The same button label first submits the code, then the new password.
        rule.tap(AuthLabels.RESET_PASSWORD_BUTTON)
        rule.type(AuthLabels.NEW_PASSWORD_PLACEHOLDER, "fresh123")
        rule.tap(AuthLabels.RESET_PASSWORD_BUTTON)
        rule.waitText(AuthLabels.PASSWORD_RESET_SUCCESS)
        rule.tap("Log out")
        // The old demo password must now be refused.
        passwordLogin(DEMO_PHONE, DEMO_PASSWORD)
        rule.waitText("The password you entered is incorrect.")
        passwordLogin(DEMO_PHONE, "fresh123")
        signedInAs(DEMO_NAME)
    }

    @Test
    fun theSavedAddressSurvivesARestart() {
        // Signing in before launch means the app opens already signed in.
        signInDemo()
        val scenario = openAccount()
        rule.tap(AccountLabels.ADDRESS)
        // Waits for the address form; onNode below needs exactly one editable field, or it fails.
        rule.waitUntil(60_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement("Road 9, Gazipur")
        rule.tap(AccountLabels.SAVE_CHANGES)
        // The save button disappearing is taken to mean the save has finished.
        rule.waitUntil(60_000) { rule.onAllNodes(hasText(AccountLabels.SAVE_CHANGES)).fetchSemanticsNodes().isEmpty() }
        // Recreating rebuilds the activity, so the address shown afterwards must come from what
        // was saved, not from screen state.
        scenario.recreate()
        rule.tap(AccountLabels.ADDRESS)
        rule.waitUntil(60_000) { rule.onAllNodes(hasSetTextAction() and hasText("Road 9, Gazipur")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun logOutLeavesSignInAndTheGeneralTilesAndTheOldTokenIsRefused() {
        signInDemo()
        openAccount()
        signedInAs(DEMO_NAME)
        // The token is read before logout so it can be replayed afterwards.
        val token = AuthSessionManager(app).accessToken
        rule.tap("Log out")
        rule.waitText(AuthLabels.LOGIN_TITLE)
        // Signed out, the tiles that are not about the account stay below the sign-in form.
        assertTrue(rule.onAllNodes(hasText("My Orders")).fetchSemanticsNodes().isEmpty())
        rule.tap("About Us")
        rule.waitText(AboutUsContent.SHORT_DESCRIPTION)
        // Calls the orders endpoint directly with the old token; a 401 shows that logout ended the
        // session on the server too.
        val orders = URL(stub.apiBaseUrl + "wp-json/mitatra/v1/customer-orders").openConnection() as HttpURLConnection
        orders.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, orders.responseCode)
    }

    @Test
    fun otpLoginRefusesAnUnknownPhoneAndRegisterAKnownOne() {
        // No UI here: the view model is driven directly and its state polled.
        val vm = AuthViewModel(app)
        vm.showOtpLogin()
        vm.updateContact("01999999999")
        vm.submitLoginContact()
        awaitUntil(60_000) { vm.uiState.value.error != null }
        // An unknown phone is refused on the OTP login path.
        assertEquals(AuthLabels.NO_ACCOUNT_ERROR, vm.uiState.value.error)
        vm.showRegister()
        vm.updateName("Someone")
        vm.updateContact(DEMO_PHONE)
        vm.updatePassword("pass1234")
        vm.submitRegistration()
        awaitUntil(60_000) { vm.uiState.value.error != null }
        // Registration with the demo phone fails with ALREADY_REGISTERED_ERROR.
        assertEquals(AuthLabels.ALREADY_REGISTERED_ERROR, vm.uiState.value.error)
    }

    @Test
    fun resendWaitsForTheCountdown() {
        val vm = AuthViewModel(app)
        vm.showOtpLogin()
        vm.updateContact(DEMO_PHONE)
        vm.submitLoginContact()
        awaitUntil(60_000) { vm.uiState.value.step == AuthStep.LOGIN_OTP }
        // The countdown starts above 30 seconds once the code is sent.
        assertTrue(vm.uiState.value.resendSecondsLeft > 30)
        vm.resendOtp()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // A resend during the countdown sends nothing: 30 seconds of main-looper time later, the
        // stub has seen no resend_otp.
        assertEquals(0, stub.log.count { it.contains("resend_otp") })
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // 61 seconds in total bring the countdown to zero, so it starts at no more than 61.
        assertEquals(0, vm.uiState.value.resendSecondsLeft)
        vm.resendOtp()
        awaitUntil(60_000) { stub.log.any { it.contains("resend_otp") } }
    }

    @Test
    fun aNewPhoneNeedsTheOtpSentToIt() {
        signInDemo()
        val vm = AccountViewModel(app)
        vm.load()
        awaitUntil(60_000) { !vm.state.value.isLoading }
        vm.updatePhone("01811111111")
        var verifying: String? = null
        // The callback gets a value when the new phone needs verifying, and by then the stub has
        // issued a code to that number.
        vm.save { verifying = it }
        awaitUntil(60_000) { verifying != null }
        assertNotNull(stub.lastOtp("01811111111"))
        // A wrong code sets an error and leaves the phone unchanged; the issued code then
        // completes the save.
        vm.saveAfterPhoneVerification("0000")
        awaitUntil(60_000) { vm.state.value.error != null }
        vm.saveAfterPhoneVerification(stub.lastOtp("01811111111")!!)
        awaitUntil(60_000) { vm.state.value.success != null }
        // The stored session now holds the new phone.
        assertEquals("01811111111", AuthSessionManager(app).phoneNumber)
    }
}
