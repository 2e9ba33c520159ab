package com.mitatra.app.util

/**
 * Holds the refund policy as a single plain-text string, in the form of [PrivacyPolicyContent]:
 * no markup, headings are numbered lines, and lines start at column zero because only trim() is
 * applied to the raw string. The delivery area and contact details match the privacy policy's, so
 * a change to either must be repeated there.
 */
object RefundPolicyContent {

    val CONTENT = """
Refund Policy

Last Updated: September 1, 2026

This Refund Policy explains how MitaTra handles returns, refunds and cancellations of orders placed on our website or app.

1. Payment
Orders are paid in cash on delivery. You pay the delivery person when your order reaches your doorstep, so nothing is charged for an order before it is delivered.

2. Checking Your Order
Please check the products in front of the delivery person. If a product is damaged, spoiled, expired, missing or not what you ordered, you may refuse that product at the door and you will not be charged for it.

3. Returns After Delivery
If you find a problem after the delivery person has left, contact us within 24 hours of delivery with your order number and a photo of the product. Fresh produce, meat, fish, dairy and frozen products can only be returned at the time of delivery.

4. Refunds
When a return is accepted, we replace the product or refund its price in cash with your next delivery, as you prefer.

5. Cancellations
You may cancel an order at no cost until it has been sent out for delivery. We may cancel an order if the products are out of stock or the delivery address is outside our delivery areas; nothing is charged for a cancelled order.

6. Delivery Areas
We deliver only to Joydebpur, Gazipur and the other areas selected in the app. We cannot accept orders for addresses outside these areas.

7. Contact Us
For a return, refund or cancellation, message us on WhatsApp or call +8801000000000, or email contact@shop.example.

shop.example
Local Online Shopping & Doorstep Delivery
Serving Joydebpur, Gazipur & Selected Areas

""".trim()
}
