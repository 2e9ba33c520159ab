// The store server stand-in's cart, coupons, shipping, delivery slots, checkout and orders; written for this project.
package com.mitatra.stub

import com.google.gson.JsonObject
import com.mitatra.app.util.AppConfig
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class Line(val key: String, val product: Prod, val variation: Variation?, var quantity: Int) {
    val unit get() = variation?.current() ?: product.current()
    val name get() = product.name + (variation?.let { " - " + it.a.values.joinToString(", ") } ?: "")
}

/** One cart, keyed by its Cart-Token. */
class CartState {
    val nonce = hex(5)
    val lines = mutableListOf<Line>()
    val coupons = mutableListOf<Coupon>()
    var billing: JsonObject? = null
    var shipping: JsonObject? = null
    var chosenRate: String? = null
    val extensions = linkedMapOf<String, JsonObject>()
    var draft: Pair<Int, String>? = null
}

class Rate(val id: String, val name: String, val cost: Long)

/** What a cart adds up to, in minor units; line totals are after coupons. */
class Totals(val subtotal: Long, val lineTotals: Map<String, Long>, val discounts: Map<String, Long>, val rates: List<Rate>, val rate: Rate?) {
    val discount get() = discounts.values.sum()
    val shipping get() = rate?.cost ?: 0L
    val total get() = subtotal - discount + shipping
}

class OrderLine(val productId: Int, val name: String, val quantity: Int, val total: Long)
class OrderEvent(val status: String, val label: String, val timestamp: String, val message: String)

/** An order placed through checkout (cash on delivery); amounts in minor units. Setting status adds a tracking event. */
class Order(
    val id: Int, val key: String, val userId: Int?, val billing: Map<String, String>, val shipping: Map<String, String>,
    val customerNote: String, val deliverySlot: String, val extensions: Map<String, Any>, val lines: List<OrderLine>,
    val coupons: List<String>, val shippingTotal: Long, val total: Long,
) {
    val number get() = id.toString()
    val dateCreated = nowIso()
    val events = mutableListOf(OrderEvent("pending", "Order placed", dateCreated, "Your order has been received."))
    var status = "pending"
        set(value) {
            field = value
            val label = STEPS[value] ?: value
            events += OrderEvent(value, label, nowIso(), "Order status changed to $label.")
        }

    init { status = "processing" }

    val progress get() = (STEPS.keys.indexOf(status) + 1) * 100 / STEPS.size

    companion object {
        val STEPS = linkedMapOf("pending" to "Order placed", "processing" to "Processing", "on-the-way" to "On the way", "completed" to "Delivered")
    }
}

internal fun minor(amount: String) = Math.round(amount.toDouble() * 100)

internal fun StoreStub.cartFor(r: Req): CartState {
    val token = r.header("Cart-Token")?.trim()?.takeIf { it.isNotEmpty() } ?: hex(16)
    val cart = carts.getOrPut(token) { CartState() }
    r.outHeaders["Cart-Token"] = token
    r.outHeaders["Nonce"] = cart.nonce
    return cart
}

internal fun totals(cart: CartState): Totals {
    val subtotal = cart.lines.sumOf { it.unit * it.quantity }
    cart.coupons.removeAll { c -> c.min != null && subtotal < minor(c.min) }
    val left = cart.lines.associate { it.key to it.unit * it.quantity }.toMutableMap()
    val discounts = linkedMapOf<String, Long>()
    for (c in cart.coupons) {
        val amount = minor(c.amount)
        val pool = left.values.sum()
        var rest = minOf(amount, pool)
        val off = cart.lines.mapIndexed { i, l ->
            l.key to minOf(left[l.key]!!, when (c.type) {
                "percent" -> Math.round(l.unit * l.quantity * c.amount.toDouble() / 100)
                "fixed_product" -> amount * l.quantity
                // fixed_cart: shared by what is left of each line, the last line takes the remainder.
                else -> (if (i == cart.lines.lastIndex || pool == 0L) rest else minOf(amount, pool) * left[l.key]!! / pool).also { rest -= it }
            })
        }
        off.forEach { (k, v) -> left[k] = left[k]!! - v }
        discounts[c.code] = off.sumOf { it.second }
    }
    // Rates are known once an address is: home delivery, and free delivery from ৳1000 after discounts.
    val rates = if (cart.shipping == null && cart.billing == null || cart.lines.isEmpty()) emptyList() else
        listOf(Rate("flat_rate:1", "Home delivery", 4000)) +
            listOfNotNull(Rate("free_shipping:2", "Free delivery", 0).takeIf { subtotal - discounts.values.sum() >= 100_000 })
    return Totals(subtotal, left, discounts, rates, rates.find { it.id == cart.chosenRate } ?: rates.firstOrNull())
}

internal fun cartRes(r: Req, cart: CartState, status: Int = 200): Res {
    val t = totals(cart)
    val calculated = t.rates.isNotEmpty()
    // total_tax is fixed at "0" here and no tax is ever computed, unlike WooCommerce, which adds
    // tax to the totals when taxes are enabled in the store.
    return Res(status, linkedMapOf(
        "items" to cart.lines.map { l ->
            linkedMapOf(
                "key" to l.key, "id" to (l.variation?.id ?: l.product.id), "quantity" to l.quantity,
                "quantity_limits" to mapOf("minimum" to 1, "maximum" to maxQuantity(l.product, l.variation), "multiple_of" to 1),
                "name" to l.product.name, "images" to listOf(imageJson(r.base, "product", l.product.id, l.product.name)),
                "variation" to l.variation?.a.orEmpty().map { (k, v) -> mapOf("attribute" to k, "value" to v) },
                "prices" to prices(l.unit, l.variation?.price ?: l.product.price),
                "totals" to mapOf("line_subtotal" to "${l.unit * l.quantity}", "line_total" to "${t.lineTotals[l.key]}") + CURRENCY,
            )
        },
        "items_count" to cart.lines.sumOf { it.quantity },
        "coupons" to cart.coupons.map { c ->
            mapOf("code" to c.code.lowercase(), "discount_type" to c.type, "totals" to mapOf("total_discount" to "${t.discounts[c.code]}") + CURRENCY)
        },
        "needs_shipping" to cart.lines.isNotEmpty(),
        "billing_address" to cart.billing, "shipping_address" to (cart.shipping ?: cart.billing),
        "shipping_rates" to if (!calculated) emptyList() else listOf(mapOf("package_id" to 0, "name" to "Shipment 1",
            "shipping_rates" to t.rates.map { rate ->
                mapOf("rate_id" to rate.id, "name" to rate.name, "price" to "${rate.cost}", "selected" to (rate == t.rate)) + CURRENCY
            })),
        "totals" to linkedMapOf(
            "total_items" to "${t.subtotal}", "total_discount" to "${t.discount}",
            "total_shipping" to if (calculated) "${t.shipping}" else null, "total_price" to "${t.total}", "total_tax" to "0",
        ) + CURRENCY,
        "errors" to emptyList<Any>(), "extensions" to cart.extensions,
    ))
}

internal fun StoreStub.cartAction(r: Req, action: String): Res {
    val cart = cartFor(r)
    val body = r.json ?: JsonObject()
    fun line(): Line = cart.lines.find { it.key == (body.str("key") ?: missing("key")) }
        ?: fail(409, "woocommerce_rest_cart_invalid_key", "Cart item no longer exists or is invalid.")
    when (action) {
        "add-item" -> addItem(cart, body)
        "update-item" -> {
            val l = line()
            val quantity = body.get("quantity")?.asInt ?: missing("quantity")
            if (quantity <= 0) cart.lines.remove(l) else l.quantity = checkStock(l.product, l.variation, quantity)
        }
        "remove-item" -> cart.lines.remove(line())
        "apply-coupon" -> applyCoupon(cart, body.str("code").orEmpty().trim())
        "remove-coupon" -> cart.coupons.removeIf { it.code.equals(body.str("code")?.trim(), ignoreCase = true) }
        "update-customer" -> {
            body.obj("billing_address")?.let { cart.billing = it }
            body.obj("shipping_address")?.let { cart.shipping = it }
        }
        "select-shipping-rate" -> {
            val rateId = body.str("rate_id") ?: missing("rate_id")
            if (totals(cart).rates.none { it.id == rateId }) woo("cart_invalid_rate", "Invalid shipping rate: $rateId is not available.")
            cart.chosenRate = rateId
        }
        "extensions" -> {
            val namespace = body.str("namespace")
            if (namespace != "iconic-wds") woo("cart_extensions_error", "There is no such namespace registered: $namespace.")
            val data = body.obj("data") ?: JsonObject()
            slotLabel(data)
            cart.extensions[namespace] = data
        }
        else -> noRoute()
    }
    return cartRes(r, cart, if (action == "add-item") 201 else 200)
}

/** The app's own normalisation of attribute names: "pa_Shoe-Size" and "shoe size" are the same. */
private fun attrKey(name: String) = name.trim().lowercase().removePrefix("attribute_").removePrefix("pa_").replace(Regex("[ _-]"), "")

private fun StoreStub.addItem(cart: CartState, body: JsonObject) {
    val id = body.get("id")?.asInt ?: missing("id")
    val quantity = body.get("quantity")?.asInt ?: 1
    if (quantity < 1) woo("invalid_quantity", "Quantity must be at least 1.")
    val chosen = body.getAsJsonArray("variation")?.map { it.asJsonObject }
        ?.associate { attrKey(it.str("attribute").orEmpty()) to it.str("value").orEmpty().trim() }.orEmpty()
    val (product, variation) = catalog.products.find { it.id == id }?.let { p ->
        if (!p.variable) p to null else {
            if (chosen.isEmpty()) woo("missing_variation_data", "Missing variation data for variable product.")
            p to (p.vars!!.find { v -> v.a.all { (k, value) -> chosen[attrKey(k)].equals(value, ignoreCase = true) } }
                ?: woo("variation_id_from_variation_data", "No matching variation found."))
        }
    } ?: catalog.variation(id) ?: woo("cart_invalid_product", "This product cannot be added to the cart.")
    val existing = cart.lines.find { it.product == product && it.variation == variation }
    if (existing != null) existing.quantity = checkStock(product, variation, existing.quantity + quantity)
    else cart.lines += Line(hex(16), product, variation, checkStock(product, variation, quantity))
}

private fun checkStock(p: Prod, v: Variation?, quantity: Int): Int {
    if (!inStock(p, v)) woo("product_out_of_stock", "You cannot add \"${p.name}\" to the cart because the product is out of stock.")
    val max = maxQuantity(p, v)
    if (quantity > max) woo("product_partially_out_of_stock", "You cannot add that amount of \"${p.name}\" to the cart, only $max remaining.")
    return quantity
}

private fun expired(c: Coupon) = c.expires != null && LocalDate.parse(c.expires) < LocalDate.now()

/**
 * Only a missing code, an unknown code, expiry, a repeat and the minimum spend are checked here.
 * WooCommerce also refuses a coupon past its usage limit, above its maximum spend, or outside its
 * product, category or email restrictions.
 */
private fun StoreStub.applyCoupon(cart: CartState, code: String) {
    if (code.isEmpty()) couponError("Please enter a coupon code.")
    val coupon = catalog.coupons.find { it.code.equals(code, ignoreCase = true) } ?: couponError("Coupon \"$code\" does not exist!")
    if (expired(coupon)) couponError("This coupon has expired.")
    if (coupon in cart.coupons) couponError("Coupon code \"${code.lowercase()}\" already applied!")
    if (coupon.min != null && cart.lines.sumOf { it.unit * it.quantity } < minor(coupon.min)) {
        couponError("The minimum spend for this coupon is ৳${coupon.min}.")
    }
    cart.coupons += coupon
}

internal fun StoreStub.publicCoupons() = Res(200, catalog.coupons.filterNot(::expired).map { c ->
    linkedMapOf("id" to c.id, "code" to c.code, "amount" to money(minor(c.amount)), "discount_type" to c.type, "description" to c.description,
        "date_expires" to c.expires, "minimum_amount" to money(minor(c.min ?: "0")), "maximum_amount" to "0.00")
})

// Delivery slots (iconic_wds): today and tomorrow in this JVM's zone, the app's configured slots.

private val YMD = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US)
private val LONG_DATE = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.US)
private val CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US)

private fun bookableDays() = LocalDate.now(ZoneId.systemDefault()).let { listOf(it, it.plusDays(1)) }

/** The slots still open on a day; today's close once they have started. */
private fun slotsOn(day: LocalDate) = AppConfig.DELIVERY_SLOTS.mapIndexedNotNull { i, s ->
    val from = LocalTime.of(s.startHour, s.startMinute)
    val to = LocalTime.of(s.endHour, s.endMinute)
    if (day == LocalDate.now() && !LocalTime.now().isBefore(from)) null else linkedMapOf(
        "id" to "slot-$i", "value" to "slot-$i", "formatted" to "${from.format(CLOCK)} - ${to.format(CLOCK)}",
        "timefrom" to mapOf("time" to from.format(CLOCK), "stripped" to "$from"),
        "timeto" to mapOf("time" to to.format(CLOCK), "stripped" to "$to"),
    )
}

internal fun iconicDates() = Res(200, linkedMapOf("success" to true, "slots_allowed" to true, "bookable_dates" to bookableDays().map { d ->
    linkedMapOf("formatted" to d.format(LONG_DATE), "ymd" to d.format(YMD), "timestamp" to d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), "database" to "$d")
}))

internal fun iconicSlots(r: Req): Res {
    val day = bookableDays().find { it.format(YMD) == r.query["date"] } ?: fail(400, "iconic_wds_invalid_date", "Deliveries cannot be booked on this date.")
    return Res(200, mapOf("success" to true, "data" to mapOf("timeslot" to slotsOn(day))))
}

/** "Tuesday, 17 December 2025, 11:00 AM - 01:00 PM" for iconic-wds data; fails when it is not bookable. */
private fun slotLabel(data: JsonObject): String {
    val day = bookableDays().find { it.format(YMD) == data.str("date_ymd") }
        ?: fail(400, "iconic_wds_invalid_date", "The selected delivery date is not available.")
    val slot = slotsOn(day).find { it["value"] == data.str("timeslot") }
        ?: fail(400, "iconic_wds_invalid_timeslot", "The selected delivery time is not available.")
    return "${day.format(LONG_DATE)}, ${slot["formatted"]}"
}

// Checkout and orders

/** GET checkout: the cart's draft order (id and key), for the POST checkout/{id} fallback. */
internal fun StoreStub.draftCheckout(r: Req): Res {
    val cart = cartFor(r)
    if (cart.lines.isEmpty()) woo("cart_empty", "Cannot create order from empty cart.")
    val (id, key) = cart.draft ?: (nextOrderId++ to "wc_order_" + hex(6)).also { cart.draft = it }
    return Res(200, mapOf("order_id" to id, "status" to "checkout-draft", "order_key" to key, "customer_id" to (userFor(r)?.id ?: 0)))
}

/** POST checkout (draftId null) or checkout/{draftId}: a cash-on-delivery order for the cart, which is emptied. */
internal fun StoreStub.checkout(r: Req, draftId: Int?): Res {
    val cart = cartFor(r)
    val body = r.json ?: fail(400, "rest_invalid_json", "The request body is not valid JSON.")
    if (draftId != null && cart.draft != (draftId to body.str("key"))) fail(403, "woocommerce_rest_invalid_order", "Invalid order ID or key.")
    if (cart.lines.isEmpty()) woo("cart_empty", "Cannot create order from empty cart.")
    val billing = body.obj("billing_address") ?: cart.billing ?: missing("billing_address")
    val shipping = body.obj("shipping_address") ?: cart.shipping ?: billing
    if (shipping.str("address_1").isNullOrBlank()) fail(400, "rest_invalid_param", "Invalid parameter(s): shipping_address (address_1 is required)")
    val method = body.str("payment_method") ?: woo("checkout_missing_payment_method", "Please select a payment method.")
    if (method != "cod") woo("checkout_payment_method_disabled", "The selected payment method ($method) is not available.")
    cart.billing = billing
    cart.shipping = shipping
    // Extension data may come as objects ({"iconic-wds": {...}}) or strings ({"mitatra/delivery_slot": "…"}).
    val extra = linkedMapOf<String, Any>()
    listOfNotNull(body.obj("additional_fields"), body.obj("extensions")).forEach { o ->
        o.entrySet().forEach { (k, v) -> extra[k] = if (v.isJsonObject) flat(v.asJsonObject) else flat(o)[k]!! }
    }
    val iconic = body.obj("extensions")?.obj("iconic-wds")?.takeIf { it.size() > 0 } ?: cart.extensions["iconic-wds"]
    iconic?.let { extra["iconic-wds"] = flat(it) }
    val slot = iconic?.let { slotLabel(it) } ?: (extra["mitatra/delivery_slot"] as? String).orEmpty()
    val t = totals(cart)
    val user = userFor(r)
    val (id, key) = cart.draft ?: (nextOrderId++ to "wc_order_" + hex(6))
    val order = Order(
        id, key, user?.id, flat(billing), flat(shipping), body.str("customer_note").orEmpty(), slot, extra,
        cart.lines.map { OrderLine(it.product.id, it.name, it.quantity, t.lineTotals[it.key]!!) },
        cart.coupons.map { it.code.lowercase() }, t.shipping, t.total,
    )
    placedOrders += order
    // As a store does, the signed-in customer's saved address becomes the one just used.
    user?.meta?.putAll(mapOf("billing_address_1" to (billing.str("address_1") ?: ""), "shipping_address_1" to shipping.str("address_1")!!))
    cart.lines.clear(); cart.coupons.clear(); cart.extensions.clear(); cart.draft = null; cart.chosenRate = null
    return Res(200, linkedMapOf(
        "order_id" to id, "status" to order.status, "order_key" to key, "order_number" to order.number,
        "customer_id" to (user?.id ?: 0), "payment_method" to "cod",
        "payment_result" to mapOf("payment_status" to "success", "redirect_url" to "${r.base}/checkout/order-received/$id/?key=$key"),
    ))
}

private fun orderItems(o: Order) = o.lines.map { mapOf("name" to it.name, "quantity" to it.quantity, "total" to money(it.total)) }

internal fun StoreStub.customerOrders(r: Req): Res {
    val user = requireUser(r)
    return Res(200, placedOrders.filter { it.userId == user.id }.reversed().map { o ->
        linkedMapOf("id" to o.id, "number" to o.number, "status" to o.status, "date_created" to o.dateCreated,
            "total" to money(o.total), "currency_symbol" to "৳", "line_items" to orderItems(o))
    })
}

/** Orders whose billing phone matches, optionally only the one with order_id. */
internal fun StoreStub.orderTracking(r: Req): Res {
    val phone = normalizePhone(r.query["phone"])
    val id = r.query["order_id"]?.trim()?.removePrefix("#")
    if (phone.isEmpty()) fail(400, "rest_missing_callback_param", "Please enter the phone number used for the order.")
    val found = placedOrders.filter { o -> normalizePhone(o.billing["phone"]) == phone && (id.isNullOrEmpty() || o.number == id) }
    if (found.isEmpty()) fail(404, "mitatra_order_not_found", "No order was found for this order number and phone number.")
    return Res(200, found.reversed().map { o ->
        linkedMapOf(
            "order_id" to o.id, "number" to o.number, "status" to o.status, "total" to money(o.total),
            "payment_method" to "Cash on delivery", "date_created" to o.dateCreated, "delivery_slot" to o.deliverySlot,
            "delivery_address" to listOf("address_1", "city").mapNotNull { o.shipping[it]?.ifBlank { null } }.joinToString(", "),
            "progress" to o.progress, "line_items" to orderItems(o), "events" to o.events,
        )
    })
}

internal fun StoreStub.productRequest(r: Req): Res {
    val phone = r.param("phone").orEmpty().trim()
    val products = r.param("products").orEmpty().trim()
    if (phone.isEmpty()) fail(400, "mitatra_missing_phone", "Please enter your phone number.")
    if (products.isEmpty()) fail(400, "mitatra_missing_products", "Please tell us which products you need.")
    note("product-request phone=$phone products=$products")
    println("Product request from $phone: $products")
    return Res(200, mapOf("success" to true))
}

/** A JSON object's fields as strings (nested values as their JSON text). */
internal fun flat(o: JsonObject) = o.entrySet().associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else if (v.isJsonNull) "" else "$v" }
