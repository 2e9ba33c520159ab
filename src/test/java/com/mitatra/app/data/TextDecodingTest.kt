/*
 * Checks that the decodedText extension on Product and Cart decodes HTML entities in every
 * displayed string and leaves null fields null. The strings covered are product names, short
 * descriptions, category names, variation attribute names and values, coupon codes and cart error
 * messages. Each test builds a model by hand with encoded text and compares the decoded copy field
 * by field.
 */
package com.mitatra.app.data

import com.mitatra.app.data.model.Cart
import com.mitatra.app.data.model.CartCoupon
import com.mitatra.app.data.model.CartError
import com.mitatra.app.data.model.CartTotals
import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.Prices
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.model.ProductVariation
import com.mitatra.app.data.model.VariationAttribute
import com.mitatra.app.data.model.decodedText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** decodedText decodes every shown text of products and carts and leaves absent text absent. */
@RunWith(RobolectricTestRunner::class)
class TextDecodingTest {
    @Test
    fun productNamesCategoriesAndVariationAttributesAreDecoded() {
        val product = Product(
            id = 1, name = "Salt &amp; Pepper", slug = "salt", permalink = "", shortDescription = "Fresh &amp;amp; green", description = null,
            sku = null, prices = Prices("1", "1", null, "BDT", "৳", 2), stockStatus = null, isInStock = true, isPurchasable = true,
            categories = listOf(Category(2, "Oil &amp; Ghee", "oil")),
            variations = listOf(ProductVariation(3, listOf(VariationAttribute("Size &#8211; pack", "Chef&#8217;s 1kg"))))
        ).decodedText()
        assertEquals("Salt & Pepper", product.name)
        // "&amp;amp;" ends as a single "&", so decoding goes past one pass, which alone would
        // leave "&amp;".
        assertEquals("Fresh & green", product.shortDescription)
        // A null description stays null rather than becoming an empty string.
        assertNull(product.description)
        assertEquals("Oil & Ghee", product.categories.single().name)
        // "&#8211;" becomes the en dash U+2013, while "&#8217;" is expected as a plain ASCII
        // apostrophe.
        assertEquals(VariationAttribute("Size \u2013 pack", "Chef's 1kg"), product.variations.single().attributes.single())
    }

    @Test
    fun cartCouponsAndErrorsAreDecoded() {
        val totals = CartTotals("0", "0", "0", totalShipping = null, currencyMinorUnit = 2, currencySymbol = "৳")
        val cart = Cart(totals = totals, coupons = listOf(CartCoupon("eid&amp;more")), errors = listOf(CartError("Rice &quot;5kg&quot; is out of stock")))
            .decodedText()
        assertEquals("eid&more", cart.coupons.single().code)
        // Both "&quot;" entities become straight double quotes.
        assertEquals("Rice \"5kg\" is out of stock", cart.errors!!.single().message)
        // A cart built with no errors keeps errors null instead of an empty list.
        assertNull(Cart(totals = totals).decodedText().errors)
    }
}
