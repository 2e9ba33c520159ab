/*
 * Drives the real AuthRepository against the in-process stub server and checks what reaches the
 * caller. It covers error text read from response bodies, server refusals passed through as
 * ApiResult.Error messages, and an OTP sign-in whose session a second AuthSessionManager reads
 * back. It also checks that a profile update round-trips into that stored session and that logout
 * clears it. Before each test the stub is reset and a fresh repository is built on the Robolectric
 * application. The private parseMessage is reached by reflection, so its fallback order can be
 * checked without any request.
 */
package com.mitatra.app.data

import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.model.WpUserUpdate
import com.mitatra.app.data.remote.AuthSessionManager
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository
import com.mitatra.app.data.repository.OtpPurpose
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The real AuthRepository against the stub server: error messages, OTP sign-in, the stored session and the profile. */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val stub = AppTestSupport.stub()
    /**
     * A getter, so each use fetches the current Robolectric application rather than one captured
     * when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Local number with no country code; every call passes "+880" as a separate argument.
     */
    private val phone = "01700000000"
    private lateinit var repo: AuthRepository

    @Before
    fun setUp() {
        stub.reset()
        repo = AuthRepository(app)
    }

    /**
     * An unchecked cast, so a Success here fails the test with ClassCastException instead of an
     * assertion message.
     */
    private fun message(result: ApiResult<*>) = (result as ApiResult.Error).message

    /**
     * Reflection ties this to a method named parseMessage taking one String; if either changes,
     * getDeclaredMethod throws NoSuchMethodException.
     */
    private fun parse(body: String?) = AuthRepository::class.java.getDeclaredMethod("parseMessage", String::class.java)
        .apply { isAccessible = true }.invoke(repo, body) as String?

    @Test
    fun errorBodiesAreReadFromMessageThenDataMsgThenDataMessage() {
        // A top-level "message" beats data.msg, and entities are decoded: "&amp;" comes back as
        // "&".
        assertEquals("Top & first", parse("""{"message":"Top &amp; first","data":{"msg":"inner"}}"""))
        // With no top-level message, data.msg is preferred over data.message.
        assertEquals("Inner", parse("""{"data":{"msg":"Inner","message":"other"}}"""))
        assertEquals("Other", parse("""{"data":{"message":"Other"}}"""))
        // HTML error pages, a JSON array and a blank body all yield null instead of throwing.
        assertNull(parse("<html>502 Bad Gateway</html>"))
        assertNull(parse("""["message"]"""))
        assertNull(parse(" "))
    }

    @Test
    fun serverRefusalsReachTheCallerAsTheServersText() = runBlocking {
        // The wrong password comes back as the server's own sentence and leaves no session behind.
        assertEquals("The password you entered is incorrect.", message(repo.loginWithPassword("+880", phone, "wrong")))
        assertFalse(repo.isLoggedIn())
        assertTrue(repo.sendOtp("+880", phone, OtpPurpose.LOGIN) is ApiResult.Success)
        // The send succeeds, but "0000" is refused at verification with the server's text.
        assertEquals("Invalid OTP. Please try again.", message(repo.verifyOtp("+880", phone, "0000", OtpPurpose.LOGIN)))
        assertEquals("Please enter a valid mobile number.", message(repo.sendOtp("+880", "12345", OtpPurpose.REGISTER)))
    }

    @Test
    fun otpLoginStoresTheSessionTheProfileRoundTripsAndLogoutClearsIt() = runBlocking {
        assertTrue(repo.sendOtp("+880", phone, OtpPurpose.LOGIN) is ApiResult.Success)
        val otp = stub.lastOtp(phone)!!
        // The same code the stub issued is passed first to verifyOtp and then to loginWithOtp.
        assertTrue(repo.verifyOtp("+880", phone, otp, OtpPurpose.LOGIN) is ApiResult.Success)
        assertTrue(repo.loginWithOtp("+880", phone, otp) is ApiResult.Success)
        // Another session manager reads the same stored session.
        val stored = AuthSessionManager(app)
        assertTrue(stored.isLoggedIn)
        assertEquals("1", stored.userId)
        assertEquals(phone, stored.phoneNumber)

        val update = WpUserUpdate(name = "Rina Das", email = "rina@example.com", meta = mapOf("shipping_address_1" to "House 5, Tongi"))
        // The returned profile already carries the new name before any refresh.
        assertEquals("Rina Das", (repo.updateWordPressProfile(update) as ApiResult.Success).data.name)
        assertTrue(repo.refreshWordPressProfile() is ApiResult.Success)
        // These fields are read through the second manager, so the refresh has written the name,
        // email and shipping_address_1 meta into the stored session.
        assertEquals("Rina Das", stored.displayName)
        assertEquals("rina@example.com", stored.email)
        assertEquals("House 5, Tongi", stored.savedAddress)

        assertTrue(repo.logout() is ApiResult.Success)
        assertTrue(stub.log.any { it.startsWith("POST /wp-json/digits/v1/logout") })
        assertFalse(stored.isLoggedIn)
        assertNull(stored.phoneNumber)
        // After logout, the profile call fails with "Not logged in".
        assertEquals("Not logged in", message(repo.getWordPressProfile()))
    }

    @Test
    fun aBlankTokenCountsAsLoggedOut() {
        // A whitespace-only token is enough; no request is made, so the test needs no runBlocking.
        repo.session.accessToken = "   "
        assertFalse(repo.isLoggedIn())
    }
}
