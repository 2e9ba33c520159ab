package com.mitatra.app.ui.screens

// Default content type for the order list items: none
class OrdersNoContentType : (Any?) -> Any? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(value: Any?): Any? = null

    companion object {
        @JvmField
        val INSTANCE = OrdersNoContentType()
    }
}
