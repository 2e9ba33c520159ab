package com.mitatra.app.ui.screens

// Default key provider for grid items: no explicit key.
internal object RandomProductsNullKey : (Any?) -> Any? by { _ -> null }
