/*
 * Wraps ProductDetailViewModel.setReviewRating as an Int callback, passing each rating through
 * unchanged.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.ProductDetailViewModel

internal class SetReviewRatingAction(
    private val viewModel: ProductDetailViewModel
) : (Int) -> Unit {

    override fun invoke(rating: Int) {
        viewModel.setReviewRating(rating)
    }

}
