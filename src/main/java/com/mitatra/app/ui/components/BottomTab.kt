/*
 * Names the five bottom-bar slots. MitatraBottomNav highlights whichever slot equals selectedTab.
 */
package com.mitatra.app.ui.components

enum class BottomTab {
    HOME,
    ALL_PRODUCTS,
    SEARCH,
    WHATSAPP,
    ACCOUNT
}
