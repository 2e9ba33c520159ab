// A stand-in for the store server (Store API, mitatra, digits, iconic_wds routes and the update host), written for this project.
package com.mitatra.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/** One request as the routes see it: the route with /wp-json or index.php?rest_route= taken off. */
class Req(val ex: HttpExchange, val method: String, val route: String, val query: Map<String, String>, val body: String) {
    /** Headers added to the answer, e.g. Cart-Token and Nonce once a cart is touched. */
    val outHeaders = linkedMapOf<String, String>()
    val json: JsonObject? by lazy { runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() }
    private val form: Map<String, String> by lazy {
        if (ex.requestHeaders.getFirst("Content-Type").orEmpty().contains("form-urlencoded")) parseQuery(body) else emptyMap()
    }

    /** A form field, else a JSON string field, else a query parameter. */
    fun param(name: String): String? = form[name] ?: json?.str(name) ?: query[name]
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    /** scheme://host:port the client used, so links and images point back at this listener. */
    val base: String get() {
        val scheme = if (ex is HttpsExchange) "https" else "http"
        return "$scheme://" + (header("Host") ?: "127.0.0.1:${ex.localAddress.port}")
    }
}

class Res(val status: Int, val body: Any?, val bytes: ByteArray? = null, val type: String = "application/json; charset=UTF-8", val headers: Map<String, String> = emptyMap())

/** Thrown by a route to answer with {"code", "message"} (plus data.msg, which the sign-in code also reads). */
class StubError(val status: Int, val code: String, message: String) : RuntimeException(message)

fun fail(status: Int, code: String, message: String): Nothing = throw StubError(status, code, message)

fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val (k, v) = (it.split('=', limit = 2) + "").take(2)
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
}

private val random = SecureRandom()
fun hex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }
fun otpCode(): String = (1000 + random.nextInt(9000)).toString()

/**
 * The store server replacement: a plain HTTP listener for the API and an HTTPS listener (self-signed
 * certificate for 127.0.0.1 / localhost) for the update host; both answer every route.
 */
class StoreStub private constructor(httpPort: Int, httpsPort: Int) {
    internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    internal val catalog = Catalog.load(catalogFile())
    private val certificate = HeldCertificate.Builder().commonName("localhost")
        .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()
    private val loopback = InetAddress.getLoopbackAddress()
    private val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "store-stub").apply { isDaemon = true } }
    private val http = HttpServer.create(InetSocketAddress(loopback, httpPort), 0)
    private val https = HttpsServer.create(InetSocketAddress(loopback, httpsPort), 0)

    val apiBaseUrl: String
    val updateBaseUrl: String

    private val requestLog = CopyOnWriteArrayList<String>()
    /** Every request seen, as "METHOD /path?query"; product requests add "product-request phone=… products=…". */
    val log: List<String> get() = requestLog
    internal val placedOrders = CopyOnWriteArrayList<Order>()
    /** Orders placed through checkout, oldest first. */
    val orders: List<Order> get() = placedOrders
    /** When false, app-update answers that no newer release is published. */
    @Volatile var updatePublished = true
    /** "METHOD /raw/path" or "METHOD /route" entries answered 404 rest_no_route, as a server without that route does. */
    val missingRoutes: MutableSet<String> = ConcurrentHashMap.newKeySet()

    internal val carts = HashMap<String, CartState>()
    internal val users = ArrayList<User>()
    internal val tokens = HashMap<String, Int>()
    internal val otps = HashMap<String, String>()
    private val issuedOtps = ConcurrentHashMap<String, String>()
    internal val reviews = ArrayList<Review>()
    internal var nextOrderId = 1001
    internal var nextId = 1

    init {
        https.httpsConfigurator = HttpsConfigurator(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext())
        for (server in listOf(http, https)) {
            server.createContext("/") { handle(it) }
            server.executor = executor
            server.start()
        }
        apiBaseUrl = "http://127.0.0.1:${http.address.port}/"
        updateBaseUrl = "https://127.0.0.1:${https.address.port}/"
        reset()
    }

    /** Forgets carts, orders, issued OTPs, sign-ins, added reviews and the log; re-seeds the catalog's users. */
    @Synchronized
    fun reset() {
        carts.clear(); tokens.clear(); otps.clear(); issuedOtps.clear(); requestLog.clear(); placedOrders.clear(); missingRoutes.clear()
        updatePublished = true; nextOrderId = 1001
        reviews.clear(); reviews += catalog.reviews
        nextId = (reviews.maxOfOrNull { it.id } ?: 0) + 1
        users.clear(); catalog.users.forEach { users += it.copyUser() }
    }

    /** The last OTP issued for a phone (any spelling: 01…, 8801…, +8801…). */
    fun lastOtp(phone: String): String? = issuedOtps[normalizePhone(phone)]

    internal fun issueOtp(phone: String): String {
        val code = otpCode()
        otps[phone] = code
        issuedOtps[phone] = code
        println("OTP for $phone: $code")
        return code
    }

    internal fun note(line: String) = requestLog.add(line)

    /** Makes this JVM trust the stub's certificate and points the app at it. */
    private fun trustAndPointAppHere() {
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate)
            .addPlatformTrustedCertificates().build()
        SSLContext.setDefault(trust.sslContext())
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.sslSocketFactory())
        val previous = HttpsURLConnection.getDefaultHostnameVerifier()
        HttpsURLConnection.setDefaultHostnameVerifier { host, session ->
            host == "127.0.0.1" || host == "localhost" || previous.verify(host, session)
        }
        System.setProperty("mitatra.apiBaseUrl", apiBaseUrl)
        System.setProperty("mitatra.updateBaseUrl", updateBaseUrl)
    }

    fun stop() {
        http.stop(0); https.stop(0); executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val uri = ex.requestURI
            val method = ex.requestMethod.uppercase()
            requestLog += "$method ${uri.rawPath}" + (uri.rawQuery?.let { "?$it" } ?: "")
            val query = parseQuery(uri.rawQuery).toMutableMap()
            val path = URLDecoder.decode(uri.rawPath, "UTF-8")
            val route = when {
                query["rest_route"] != null -> query.remove("rest_route")!!
                path.startsWith("/wp-json/") -> path.removePrefix("/wp-json")
                else -> path
            }.trimEnd('/')
            val req = Req(ex, method, route, query, ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val res = try {
                // Every route runs under the stub's lock, so requests are answered one at a time
                // and the plain maps and lists in this class need no other guard, whereas a real
                // store server handles requests concurrently.
                synchronized(this) { dispatch(req) }
            } catch (e: StubError) {
                val msg = e.message.orEmpty()
                Res(e.status, mapOf("success" to false, "code" to e.code, "message" to msg, "data" to mapOf("status" to e.status, "msg" to msg)))
            } catch (e: Exception) {
                e.printStackTrace()
                Res(500, mapOf("code" to "internal_server_error", "message" to e.toString(), "data" to mapOf("status" to 500)))
            }
            val bytes = res.bytes ?: gson.toJson(res.body).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", res.type)
            (req.outHeaders + res.headers).forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.sendResponseHeaders(res.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    private fun dispatch(r: Req): Res {
        val m = r.method
        val p = r.route
        fun on(method: String, path: String) = m == method && p == path
        val productId = Regex("/wc/store/v1/products/(\\d+)").matchEntire(p)?.groupValues?.get(1)?.toInt()
        val checkoutId = Regex("/wc/store/v1/checkout/(\\d+)").matchEntire(p)?.groupValues?.get(1)?.toInt()
        if ("$m ${r.ex.requestURI.rawPath}" in missingRoutes || "$m $p" in missingRoutes) noRoute()
        return when {
            m == "GET" && p.startsWith("/images/") -> image(p)
            m == "GET" && p.startsWith("/downloads/") -> download(p)
            on("GET", "/wc/store/v1/products") -> listProducts(r)
            on("GET", "/wc/store/v1/products/categories") -> listCategories(r)
            on("GET", "/wc/store/v1/products/reviews") -> listReviews(r)
            m == "GET" && productId != null -> getProduct(r, productId)
            on("POST", "/wp/v2/comments") -> addReview(r)
            on("GET", "/wc/store/v1/cart") -> cartRes(r, cartFor(r))
            m == "POST" && p.startsWith("/wc/store/v1/cart/") -> cartAction(r, p.removePrefix("/wc/store/v1/cart/"))
            on("GET", "/wc/store/v1/checkout") -> draftCheckout(r)
            on("POST", "/wc/store/v1/checkout") -> checkout(r, null)
            m == "POST" && checkoutId != null -> checkout(r, checkoutId)
            on("GET", "/iconic_wds/v1/get_checkout_data") -> iconicDates()
            on("GET", "/iconic_wds/v1/get_slots_on_date") -> iconicSlots(r)
            on("GET", "/mitatra/v1/delivery-areas") -> Res(200, catalog.areas)
            on("GET", "/mitatra/v1/public-coupons") -> publicCoupons()
            on("GET", "/mitatra/v1/customer-orders") -> customerOrders(r)
            on("GET", "/mitatra/v1/order-tracking") -> orderTracking(r)
            on("POST", "/mitatra/v1/product-request") -> productRequest(r)
            on("GET", "/mitatra/v1/app-update") -> appUpdate()
            on("GET", "/mitatra/v1/check-phone") -> checkPhone(r)
            on("POST", "/mitatra/v1/register-password") -> register(r, withOtp = false)
            p == "/mitatra/v1/customer-profile" -> profile(r, mitatraShape = true)
            p == "/wp/v2/users/me" -> profile(r, mitatraShape = false)
            m == "POST" && p.startsWith("/digits/v1/") -> digits(r, p.removePrefix("/digits/v1/"))
            else -> noRoute()
        }
    }

    private fun appUpdate(): Res = catalog.update.let { u ->
        Res(200, linkedMapOf("published" to updatePublished, "version_code" to u.version_code, "version_name" to u.version_name,
            "apk_url" to updateBaseUrl + "downloads/mitatra-${u.version_code}.apk", "release_notes" to u.release_notes, "required" to u.required))
    }

    /** The release's file: a few KB standing in for the APK, served with its Content-Length. */
    private fun download(path: String): Res {
        if (path != "/downloads/mitatra-${catalog.update.version_code}.apk") noRoute()
        return Res(200, null, ByteArray(catalog.update.apk_size) { (it * 31 % 251).toByte() }, "application/vnd.android.package-archive")
    }

    companion object {
        @Volatile private var instance: StoreStub? = null

        /** Starts the server once per process on free loopback ports and points this JVM's app at it. */
        @JvmStatic
        @Synchronized
        fun shared(): StoreStub = instance ?: start(0, 0).also { instance = it }

        /** Starts a server on the given ports (0 = any free one). */
        @JvmStatic
        fun start(httpPort: Int, httpsPort: Int): StoreStub = StoreStub(httpPort, httpsPort).also { it.trustAndPointAppHere() }

        private fun catalogFile(): File {
            System.getProperty("mitatra.stubDir")?.let { return File(it, "catalog.json") }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                File(dir, "stubs/server/catalog.json").takeIf { it.isFile }?.let { return it }
                dir = dir.parentFile
            }
            error("stubs/server/catalog.json not found; set -Dmitatra.stubDir=<repo>/stubs/server")
        }
    }
}

internal fun missing(name: String): Nothing = fail(400, "rest_missing_callback_param", "Missing parameter(s): $name")
internal fun woo(code: String, message: String): Nothing = fail(400, "woocommerce_rest_$code", message)
internal fun couponError(message: String): Nothing = woo("cart_coupon_error", message)
internal fun noRoute(): Nothing = fail(404, "rest_no_route", "No route was found matching the URL and request method.")

/** 01XXXXXXXXX from any of 01…, 1…, 8801…, +880 1…. */
internal fun normalizePhone(raw: String?): String {
    val digits = raw.orEmpty().filter(Char::isDigit)
    return when {
        digits.length == 13 && digits.startsWith("880") -> "0" + digits.drop(3)
        digits.length == 10 && digits.startsWith("1") -> "0$digits"
        else -> digits
    }
}

/** Starts the stub standalone: args are the HTTP port (default 8080) and the HTTPS port (default 8443). */
fun main(args: Array<String>) {
    val stub = StoreStub.start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.toInt() ?: 8443)
    println("Store stub API (mitatra.apiBaseUrl):       ${stub.apiBaseUrl}")
    println("Update host (mitatra.updateBaseUrl):       ${stub.updateBaseUrl}")
    println("Each OTP it issues is printed below as \"OTP for <phone>: <code>\".")
    Thread.sleep(Long.MAX_VALUE)
}
