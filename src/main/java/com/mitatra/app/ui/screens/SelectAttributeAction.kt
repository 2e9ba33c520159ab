/*
 * Wraps ProductDetailViewModel.selectAttribute as a two-argument function object, so the name and
 * value pass straight through unchanged.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.ProductDetailViewModel

internal class SelectAttributeAction(
    private val viewModel: ProductDetailViewModel
) : (String, String) -> Unit {

    override fun invoke(
        name: String,
        value: String
    ) {
        viewModel.selectAttribute(name, value)
    }

}
