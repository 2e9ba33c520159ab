/*
 * Wraps ProductDetailViewModel.setQuantity as an Int callback, passing each quantity through
 * unchanged.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.ProductDetailViewModel

internal class SetQuantityAction(
    private val viewModel: ProductDetailViewModel
) : (Int) -> Unit {

    override fun invoke(quantity: Int) {
        viewModel.setQuantity(quantity)
    }

}
