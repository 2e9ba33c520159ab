/*
 * Click callback that sets the shared selected-image state to its fixed image index.
 */
package com.mitatra.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class SelectImageAction(
    private val index: Int,
    private val selectedImage: MutableIntState
) : () -> Unit {

    override fun invoke() {
        selectedImage.intValue = index
    }

}
