/*
 * Signs the demo user in through AuthRepository, then checks that AccountViewModel loads the name.
 * It then saves a new name and address with no OTP prompt. A second view model is built to check
 * that it reads the saved values back.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountViewModelTest {
    @Test
    fun savedProfileIsReadBackFromTheServer() {
        AppTestSupport.stub().reset()
        val app = RuntimeEnvironment.getApplication()
        val login = runBlocking { AuthRepository(app).loginWithPassword("+880", "01700000000", "demo1234") }
        assertTrue(login is ApiResult.Success)

        val vm = AccountViewModel(app)
        vm.load()
        // load finishes asynchronously, so the test waits for isLoading to clear before reading.
        awaitUntil { !vm.state.value.isLoading }
        assertEquals("Demo Customer", vm.state.value.name)
        vm.updateName("Demo Buyer")
        vm.updateAddress("House 5, Tongi")
        var otpAskedFor: String? = null
        // otpAskedFor stays null, which shows these changes are saved without the OTP step.
        vm.save { otpAskedFor = it }
        awaitUntil { vm.state.value.success != null || vm.state.value.error != null }
        assertEquals("Changes saved successfully.", vm.state.value.success)
        assertEquals(null, otpAskedFor)

        // A fresh instance holds no local edits, so its values must come from the server.
        val reloaded = AccountViewModel(app)
        reloaded.load()
        awaitUntil { !reloaded.state.value.isLoading }
        assertEquals("Demo Buyer", reloaded.state.value.name)
        assertEquals("House 5, Tongi", reloaded.state.value.address)
    }
}
