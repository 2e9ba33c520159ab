/*
 * Extension functions that return copies of Product, Category and Cart with their HTML-encoded
 * display text decoded through HtmlTextDecoder. Each one builds a new instance with copy and
 * leaves its receiver unchanged, and fields it does not list keep their values. Product hands its
 * categories to Category.decodedText, so category names are decoded the same way in both places. A
 * nullable field is decoded only when it is present, and null stays null.
 */
package com.mitatra.app.data.model

import com.mitatra.app.util.HtmlTextDecoder

/**
 * Decodes the product name, both descriptions, each image's name and alt text, every category
 * name, and every variation attribute's name and value.
 */
fun Product.decodedText(): Product = copy(
    name = HtmlTextDecoder.decode(name),
    shortDescription = shortDescription?.let(HtmlTextDecoder::decode),
    description = description?.let(HtmlTextDecoder::decode),
    images = images.map { image ->
        image.copy(
            name = image.name?.let(HtmlTextDecoder::decode),
            alt = image.alt?.let(HtmlTextDecoder::decode)
        )
    },
    categories = categories.map(Category::decodedText),
    variations = variations.map { variation ->
        variation.copy(
            attributes = variation.attributes.map { attribute ->
                attribute.copy(
                    name = HtmlTextDecoder.decode(attribute.name),
                    value = HtmlTextDecoder.decode(attribute.value)
                )
            }
        )
    }
)

/**
 * Only the name is decoded.
 */
fun Category.decodedText(): Category = copy(name = HtmlTextDecoder.decode(name))

/**
 * Decodes item names and image text, coupon codes, package and rate names and error messages; a
 * null errors list stays null rather than becoming empty.
 */
fun Cart.decodedText(): Cart = copy(
    items = items.map { item ->
        item.copy(
            name = HtmlTextDecoder.decode(item.name),
            images = item.images.map { image ->
                image.copy(
                    name = image.name?.let(HtmlTextDecoder::decode),
                    alt = image.alt?.let(HtmlTextDecoder::decode)
                )
            }
        )
    },
    coupons = coupons.map { coupon ->
        coupon.copy(code = HtmlTextDecoder.decode(coupon.code))
    },
    shippingRates = shippingRates.map { packageRate ->
        packageRate.copy(
            name = packageRate.name?.let(HtmlTextDecoder::decode),
            rates = packageRate.rates.map { rate ->
                rate.copy(name = HtmlTextDecoder.decode(rate.name))
            }
        )
    },
    errors = errors?.map { error ->
        error.copy(message = HtmlTextDecoder.decode(error.message))
    }
)
