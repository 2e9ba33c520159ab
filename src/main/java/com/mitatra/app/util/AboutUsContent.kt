/*
 * Holds fixed shop name and description text as compile-time string constants.
 */
package com.mitatra.app.util

object AboutUsContent {
    const val SHOP_NAME = ""

    const val SHORT_DESCRIPTION = "মুদিঘর একটি এলাকাভিত্তিক গ্রোসারি ডেলিভারি সার্ভিস।."
}
