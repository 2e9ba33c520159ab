/*
 * Wraps ProductDetailViewModel.setReviewText as a String callback, passing each text through
 * unchanged.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.ProductDetailViewModel

internal class SetReviewTextAction(
    private val viewModel: ProductDetailViewModel
) : (String) -> Unit {

    override fun invoke(text: String) {
        viewModel.setReviewText(text)
    }

}
