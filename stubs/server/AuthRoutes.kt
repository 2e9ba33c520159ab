// The store server stand-in's sign-in (digits/v1 OTP routes, mitatra/v1 check-phone and register-password) and profile routes; written for this project.
package com.mitatra.stub

private val VALID_PHONE = Regex("^01[3-9]\\d{8}$")

/** The signed-in user of a request; a missing, stale or unknown Bearer token is simply no user. */
internal fun StoreStub.userFor(r: Req): User? {
    val token = r.header("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return tokens[token]?.let { id -> users.find { it.id == id } }
}

internal fun StoreStub.requireUser(r: Req): User =
    userFor(r) ?: fail(401, "rest_not_logged_in", "You are not currently logged in.")

private fun User.rename(full: String) {
    name = full.trim()
    firstName = name.substringBefore(' ')
    lastName = name.substringAfter(' ', "")
}

private fun StoreStub.findUser(login: String?): User? {
    val value = login.orEmpty().trim()
    if (value.contains('@')) return users.find { it.email.equals(value, ignoreCase = true) }
    val phone = normalizePhone(value)
    return users.find { it.phone == phone }
}

private fun StoreStub.checkOtp(phone: String, otp: String?) {
    if (otp.isNullOrBlank()) fail(400, "otp_required", "Please enter the OTP sent to your phone.")
    val expected = otps[phone] ?: fail(400, "otp_expired", "The OTP has expired. Please request a new one.")
    if (expected != otp.trim()) fail(400, "invalid_otp", "Invalid OTP. Please try again.")
}

private fun phoneParam(r: Req, name: String): String {
    val phone = normalizePhone(r.param(name))
    if (!VALID_PHONE.matches(phone)) fail(400, "invalid_phone", "Please enter a valid mobile number.")
    return phone
}

/** A fresh access token for the user, answered the way the app's persistAuthResult reads it. */
private fun StoreStub.signedIn(user: User, msg: String): Res {
    val token = hex(20)
    tokens[token] = user.id
    return Res(200, mapOf("success" to true, "data" to linkedMapOf(
        "user_id" to user.id.toString(), "access_token" to token, "token_type" to "Bearer", "code" to "1", "msg" to msg,
    )))
}

internal fun StoreStub.checkPhone(r: Req): Res {
    if (r.param("mobileNo").isNullOrBlank()) missing("mobileNo")
    return Res(200, mapOf("exists" to (findUser(r.param("mobileNo")) != null)))
}

/** mitatra/v1/register-password (withOtp = false) and digits/v1/create_user (withOtp = true). */
internal fun StoreStub.register(r: Req, withOtp: Boolean): Res {
    val prefix = if (withOtp) "digits_reg_" else ""
    val name = r.param(prefix + "name").orEmpty().trim()
    val phone = phoneParam(r, if (withOtp) "digits_reg_mobile" else "mobileNo")
    val password = r.param(prefix + "password").orEmpty()
    val email = r.param(prefix + "email")?.trim()?.takeIf { it.isNotEmpty() }
    if (name.isEmpty()) fail(400, "invalid_name", "Please enter your name.")
    if (password.isBlank()) fail(400, "invalid_password", "Please enter a password.")
    if (users.any { it.phone == phone }) fail(400, "phone_exists", "This mobile number is already registered. Please log in.")
    if (email != null && users.any { it.email.equals(email, ignoreCase = true) }) fail(400, "email_exists", "This email address is already registered.")
    if (withOtp) checkOtp(phone, r.param("otp"))
    val user = User((users.maxOfOrNull { it.id } ?: 0) + 1, name, phone, email, password, null).also { it.rename(name) }
    users += user
    otps.remove(phone)
    return signedIn(user, "Registration successful.")
}

internal fun StoreStub.digits(r: Req, action: String): Res = when (action) {
    "send_otp", "resend_otp" -> {
        val phone = phoneParam(r, "mobileNo")
        issueOtp(phone)
        Res(200, mapOf("success" to true, "message" to "OTP sent to $phone.", "data" to mapOf("msg" to "OTP sent to $phone.")))
    }
    "verify_otp" -> {
        val phone = normalizePhone(r.param("mobileNo"))
        val ok = otps[phone] != null && otps[phone] == r.param("otp")?.trim()
        Res(200, mapOf("code" to if (ok) "1" else "0", "message" to if (ok) "OTP verified." else "Invalid OTP. Please try again."))
    }
    "login_user" -> {
        val user = findUser(r.param("user")) ?: fail(404, "invalid_user", "No account was found with this mobile number.")
        val password = r.param("password")
        when {
            r.param("otp") != null -> checkOtp(user.phone, r.param("otp")).also { otps.remove(user.phone) }
            password != null -> if (password != user.password) fail(401, "incorrect_password", "The password you entered is incorrect.")
            else -> fail(400, "rest_missing_callback_param", "Please enter your password or an OTP.")
        }
        signedIn(user, "Login successful.")
    }
    "create_user" -> register(r, withOtp = true)
    "recovery" -> {
        val user = findUser(r.param("user")) ?: fail(404, "invalid_user", "No account was found with this mobile number.")
        checkOtp(user.phone, r.param("otp"))
        val password = r.param("password").orEmpty()
        if (password.isBlank()) fail(400, "invalid_password", "Please enter a new password.")
        user.password = password
        otps.remove(user.phone)
        signedIn(user, "Your password has been reset.")
    }
    "update_phone" -> {
        val user = requireUser(r)
        val phone = phoneParam(r, "mobileNo")
        if (users.any { it.phone == phone && it.id != user.id }) fail(400, "phone_exists", "This mobile number is already used by another account.")
        checkOtp(phone, r.param("otp"))
        user.phone = phone
        otps.remove(phone)
        Res(200, mapOf("success" to true, "data" to mapOf("user_id" to user.id.toString(), "msg" to "Your mobile number has been updated.")))
    }
    "logout" -> {
        val user = requireUser(r)
        tokens.remove(r.header("Authorization")!!.removePrefix("Bearer").trim())
        Res(200, mapOf("success" to true, "data" to mapOf("user_id" to user.id.toString(), "msg" to "You have been logged out.")))
    }
    else -> noRoute()
}

/** mitatra/v1/customer-profile (mitatraShape) and wp/v2/users/me: GET reads, POST/PUT/PATCH updates (WpUserUpdate). */
internal fun StoreStub.profile(r: Req, mitatraShape: Boolean): Res {
    val user = requireUser(r)
    if (r.method != "GET") {
        val body = r.json ?: fail(400, "rest_invalid_json", "The request body is not valid JSON.")
        body.str("email")?.trim()?.takeIf { it.isNotEmpty() }?.let { email ->
            if (users.any { it.id != user.id && it.email.equals(email, ignoreCase = true) }) {
                fail(400, "rest_user_invalid_email", "Invalid email address: this email is already registered.")
            }
            user.email = email
        }
        // A name sent here also replaces the first and last name, split at the first space, unless
        // first_name or last_name come in the same body. WordPress keeps name only as the display
        // name and leaves first and last name alone.
        body.str("name")?.takeIf { it.isNotBlank() }?.let { user.rename(it) }
        body.str("first_name")?.let { user.firstName = it }
        body.str("last_name")?.let { user.lastName = it }
        body.str("password")?.takeIf { it.isNotBlank() }?.let { user.password = it }
        // Any meta key sent is stored here. WordPress's users route stores only meta keys
        // registered for REST and skips the others.
        body.obj("meta")?.let { user.meta.putAll(flat(it)) }
    }
    val m = user.meta
    val address = { key: String -> m[key]?.takeIf { it.isNotBlank() } ?: m["_$key"].orEmpty() }
    if (mitatraShape) {
        return Res(200, linkedMapOf(
            "id" to user.id, "name" to user.name, "first_name" to user.firstName, "last_name" to user.lastName,
            "email" to user.email.orEmpty(), "phone" to user.phone,
            "billing_address_1" to m["billing_address_1"].orEmpty(), "shipping_address_1" to m["shipping_address_1"].orEmpty(),
            "_billing_address_1" to m["_billing_address_1"].orEmpty(), "_shipping_address_1" to m["_shipping_address_1"].orEmpty(),
        ))
    }
    return Res(200, linkedMapOf(
        "id" to user.id, "username" to user.phone, "name" to user.name, "first_name" to user.firstName, "last_name" to user.lastName,
        "email" to user.email.orEmpty(), "meta" to m + ("billing_phone" to user.phone),
        "billing_address_1" to address("billing_address_1"), "shipping_address_1" to address("shipping_address_1"),
        "billing" to mapOf("address_1" to address("billing_address_1"), "phone" to user.phone), "shipping" to mapOf("address_1" to address("shipping_address_1")),
    ))
}
