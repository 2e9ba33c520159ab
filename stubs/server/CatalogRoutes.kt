// The store server stand-in's catalog: data from stubs/server/catalog.json, products, categories, reviews and placeholder images; written for this project.
package com.mitatra.stub

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

// Shapes of stubs/server/catalog.json. Gson fills these without constructors, so optional fields are nullable.
class Cat(val id: Int, val name: String, val slug: String, val parent: Int)
class Variation(val id: Int, val a: Map<String, String>, val price: Long, val sale: Long?, val stock: Int?)
class Prod(
    val id: Int, val name: String, val cats: List<Int>, val price: Long, val sale: Long?, val sold: Int,
    val stock: Int?, val desc: String?, val vars: List<Variation>?, val embedPrices: Boolean?,
) {
    val slug get() = slugOf(name)
    /** Listing date: a later id is a newer product. */
    val date get() = java.time.LocalDate.of(2025, 10, 1).plusDays(id - 100L).toString()
    val variable get() = !vars.isNullOrEmpty()
}
class Review(val id: Int, val product: Int, val reviewer: String, val email: String?, val rating: Int, val review: String, val date: String)
class Coupon(val id: Int, val code: String, val type: String, val amount: String, val description: String, val min: String?, val expires: String?)
class User(val id: Int, var name: String, var phone: String, var email: String?, var password: String, var address: String?) {
    var firstName: String = ""
    var lastName: String = ""
    val meta = linkedMapOf<String, String>()
    fun copyUser() = User(id, name, phone, email, password, address).also { copy ->
        copy.firstName = name.substringBefore(' ')
        copy.lastName = name.substringAfter(' ', "")
        address?.let { copy.meta["billing_address_1"] = it }
    }
}
class UpdateInfo(val version_code: Int, val version_name: String, val release_notes: String, val required: Boolean, val apk_size: Int)

class Catalog(
    val categories: List<Cat>, val products: List<Prod>, val reviews: List<Review>, val coupons: List<Coupon>,
    val areas: List<String>, val users: List<User>, val update: UpdateInfo,
) {
    fun variation(id: Int): Pair<Prod, Variation>? = products.firstNotNullOfOrNull { p -> p.vars?.find { it.id == id }?.let { p to it } }

    /** The category and all categories below it. */
    fun withChildren(id: Int): Set<Int> =
        setOf(id) + categories.filter { it.parent == id }.flatMap { withChildren(it.id) }

    fun inCategory(p: Prod, id: Int) = p.cats.any { it in withChildren(id) }

    companion object {
        fun load(file: File): Catalog = Gson().fromJson(file.readText(), Catalog::class.java)
    }
}

fun slugOf(name: String) = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

internal fun nowIso(): String = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

internal fun money(minor: Long) = "%d.%02d".format(minor / 100, minor % 100)

internal val CURRENCY = mapOf("currency_code" to "BDT", "currency_symbol" to "৳", "currency_minor_unit" to 2)

internal fun prices(price: Long, regular: Long) =
    mapOf("price" to "$price", "regular_price" to "$regular", "sale_price" to "$price") + CURRENCY

internal fun imageJson(base: String, kind: String, id: Int, name: String) =
    mapOf("id" to id, "src" to "$base/images/$kind-$id.png", "thumbnail" to "$base/images/$kind-$id.png", "name" to name, "alt" to name)

internal fun inStock(p: Prod, v: Variation? = null) = ((v?.stock ?: p.stock) ?: 1) > 0
internal fun Prod.current() = sale ?: price
internal fun Variation.current() = sale ?: price
internal fun attrs(v: Variation) = v.a.map { (k, value) -> mapOf("name" to k, "value" to value) }

internal fun StoreStub.categoryJson(c: Cat, base: String) = linkedMapOf(
    "id" to c.id, "name" to c.name, "slug" to c.slug, "parent" to c.parent,
    "count" to catalog.products.count { catalog.inCategory(it, c.id) }, "image" to imageJson(base, "category", c.id, c.name),
)

internal fun StoreStub.productJson(p: Prod, base: String): Map<String, Any?> {
    val vars = p.vars.orEmpty()
    val current = if (p.variable) vars.minOf { it.current() } else p.current()
    val regular = if (p.variable) vars.minOf { it.price } else p.price
    val onSale = if (p.variable) vars.any { it.sale != null } else p.sale != null
    val productReviews = reviews.filter { it.product == p.id }
    val stocked = if (p.variable) vars.any { inStock(p, it) } else inStock(p)
    // The short description, the SKU and is_purchasable are fixed here, built from the name or id
    // or always true, where the Store API takes them from each product's own data.
    return linkedMapOf(
        "id" to p.id, "name" to p.name, "slug" to p.slug, "type" to if (p.variable) "variable" else "simple",
        "permalink" to "$base/product/${p.slug}/", "sku" to "MT-${p.id}",
        "short_description" to "<p>${p.name}, delivered to your door.</p>",
        "description" to "<p>${p.desc ?: "${p.name} from Mitatra, packed fresh on the day of delivery."}</p>",
        "on_sale" to onSale,
        "prices" to prices(current, regular), "average_rating" to "%.2f".format(productReviews.map { it.rating }.average().takeIf { !it.isNaN() } ?: 0.0),
        "review_count" to productReviews.size,
        "images" to listOf(imageJson(base, "product", p.id, p.name)),
        "categories" to p.cats.mapNotNull { id -> catalog.categories.find { it.id == id } }
            .map { mapOf("id" to it.id, "name" to it.name, "slug" to it.slug) },
        "variations" to vars.map { v ->
            // embedPrices false leaves the prices out, so the app fetches the variation (type=variation).
            mapOf("id" to v.id, "attributes" to attrs(v)) + if (p.embedPrices == false) emptyMap() else mapOf(
                "price" to "${v.current()}", "regular_price" to "${v.price}", "sale_price" to "${v.current()}", "is_in_stock" to inStock(p, v), "is_purchasable" to true,
            )
        },
        "has_options" to p.variable, "is_purchasable" to true, "is_in_stock" to stocked, "stock_status" to if (stocked) "instock" else "outofstock",
    )
}

/** A variation in the shape of a product (type=variation, or products/{variation id}). */
internal fun StoreStub.variationJson(p: Prod, v: Variation, base: String) = linkedMapOf(
    "id" to v.id, "name" to p.name, "parent" to p.id, "type" to "variation", "on_sale" to (v.sale != null),
    "prices" to prices(v.current(), v.price), "images" to listOf(imageJson(base, "product", p.id, p.name)),
    "attributes" to attrs(v), "is_purchasable" to true, "is_in_stock" to inStock(p, v),
)

internal fun maxQuantity(p: Prod, v: Variation?) = (v?.stock ?: p.stock) ?: 99

/** Slices one page and adds WordPress's X-WP-Total / X-WP-TotalPages headers. */
internal fun <T> paged(r: Req, items: List<T>, defaultPerPage: Int, render: (T) -> Any?): Res {
    val perPage = r.query["per_page"]?.toIntOrNull() ?: defaultPerPage
    val page = r.query["page"]?.toIntOrNull() ?: 1
    if (perPage !in 1..100 || page < 1) fail(400, "rest_invalid_param", "Invalid parameter(s): page, per_page (per_page must be 1 to 100)")
    val pages = (items.size + perPage - 1) / perPage
    return Res(200, items.drop((page - 1) * perPage).take(perPage).map(render), headers = mapOf("X-WP-Total" to "${items.size}", "X-WP-TotalPages" to "$pages"))
}

internal fun csv(value: String?) = value.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

internal fun StoreStub.listProducts(r: Req): Res {
    val q = r.query
    val include = csv(q["include"]).mapNotNull { it.toIntOrNull() }
    if (q["type"] == "variation" || q["parent"] != null) {
        val parents = csv(q["parent"]).mapNotNull { it.toIntOrNull() }
        val found = catalog.products.filter { parents.isEmpty() || it.id in parents }
            .flatMap { p -> p.vars.orEmpty().map { p to it } }
            .filter { include.isEmpty() || it.second.id in include }
        return paged(r, found, 10) { (p, v) -> variationJson(p, v, r.base) }
    }
    val search = q["search"]?.trim()?.lowercase()
    val categories = csv(q["category"]).map { c -> c.toIntOrNull() ?: catalog.categories.find { it.slug == c }?.id ?: -1 }
    val slugs = csv(q["slug"])
    var found = catalog.products.filter { p ->
        (include.isEmpty() || p.id in include) && (slugs.isEmpty() || p.slug in slugs) &&
            (search.isNullOrEmpty() || "${p.name} ${p.desc.orEmpty()} MT-${p.id}".lowercase().contains(search)) &&
            (categories.isEmpty() || categories.any { catalog.inCategory(p, it) }) &&
            (q["on_sale"] != "true" || (p.sale != null || p.vars.orEmpty().any { it.sale != null })) &&
            (q["after"] == null || p.date > q["after"]!!)
    }
    // Newest first unless orderby=popularity (best sellers first); order=asc turns either round.
    found = if (q["orderby"] == "popularity") found.sortedWith(compareBy({ -it.sold }, { -it.id }))
    else found.sortedWith(compareBy<Prod>({ it.date }, { it.id })).reversed()
    if (q["order"] == "asc") found = found.reversed()
    return paged(r, found, 10) { productJson(it, r.base) }
}

internal fun StoreStub.getProduct(r: Req, id: Int): Res {
    catalog.products.find { it.id == id }?.let { return Res(200, productJson(it, r.base)) }
    catalog.variation(id)?.let { (p, v) -> return Res(200, variationJson(p, v, r.base)) }
    fail(404, "woocommerce_rest_product_invalid_id", "Invalid product ID.")
}

internal fun StoreStub.listCategories(r: Req): Res {
    val q = r.query
    val search = q["search"]?.trim()?.lowercase()
    val slugs = csv(q["slug"])
    val found = catalog.categories.filter { c ->
        (search.isNullOrEmpty() || c.name.lowercase().contains(search) || c.slug.contains(search)) &&
            (slugs.isEmpty() || c.slug in slugs) && (q["parent"] == null || c.parent.toString() == q["parent"]) &&
            (q["hide_empty"] != "true" || catalog.products.any { catalog.inCategory(it, c.id) })
    }.sortedBy { it.name.lowercase() }
    return paged(r, found, 10) { categoryJson(it, r.base) }
}

internal fun StoreStub.reviewJson(v: Review) = linkedMapOf(
    "id" to v.id, "date" to v.date, "product_id" to v.product,
    "reviewer" to v.reviewer, "review" to "<p>${v.review}</p>\n", "rating" to v.rating,
)

internal fun StoreStub.listReviews(r: Req): Res {
    val ids = csv(r.query["product"] ?: r.query["product_id"]).mapNotNull { it.toIntOrNull() }
    val found = reviews.filter { ids.isEmpty() || it.product in ids }.sortedByDescending { it.date }
    return paged(r, found, 10) { reviewJson(it) }
}

/** POST wp/v2/comments: a product review, published at once. */
internal fun StoreStub.addReview(r: Req): Res {
    val body = r.json ?: fail(400, "rest_invalid_json", "The request body is not valid JSON.")
    val postId = body.get("post")?.asInt ?: 0
    val product = catalog.products.find { it.id == postId }
        ?: fail(404, "rest_comment_invalid_post_id", "Sorry, you are not allowed to create this comment without a post.")
    val content = body.str("content").orEmpty().trim()
    if (content.isEmpty()) fail(400, "rest_comment_content_invalid", "Invalid comment content.")
    val user = userFor(r)
    val author = body.str("author")?.takeIf { it.isNotBlank() } ?: user?.name
    val email = body.str("author_email")?.takeIf { it.isNotBlank() } ?: user?.email
    if (author.isNullOrBlank() || email.isNullOrBlank()) {
        fail(400, "rest_comment_author_data_required", "Creating a comment requires valid author name and email values.")
    }
    val rating = body.obj("meta")?.get("rating")?.asInt ?: 0
    if (rating !in 0..5) fail(400, "rest_invalid_param", "Invalid parameter(s): rating")
    val review = Review(nextId++, product.id, author, email, rating, content, nowIso())
    reviews += review
    return Res(201, linkedMapOf(
        "id" to review.id, "post" to product.id, "author_name" to author, "date" to review.date, "status" to "approved",
        "content" to mapOf("rendered" to "<p>$content</p>\n"), "meta" to mapOf("rating" to rating),
    ))
}

/** GET /images/<kind>-<id>.png: a small solid-colour PNG, one colour per id. */
internal fun image(path: String): Res {
    val id = Regex("/images/[a-z]+-(\\d+)\\.png").matchEntire(path)?.groupValues?.get(1)?.toInt() ?: noRoute()
    val rgb = byteArrayOf((70 + id * 53 % 170).toByte(), (70 + id * 97 % 170).toByte(), (70 + id * 29 % 170).toByte())
    val size = 48
    val raw = ByteArrayOutputStream()
    repeat(size) { raw.write(0); repeat(size) { raw.write(rgb) } }
    val idat = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(raw.toByteArray()) } }.toByteArray()
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val typed = type.toByteArray() + data
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(typed)
        out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(typed) }.value.toInt()).array())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", idat)
    chunk("IEND", ByteArray(0))
    return Res(200, null, out.toByteArray(), "image/png", mapOf("Cache-Control" to "max-age=86400"))
}
