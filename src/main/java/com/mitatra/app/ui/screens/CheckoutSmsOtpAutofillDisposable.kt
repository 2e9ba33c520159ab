package com.mitatra.app.ui.screens

/**
 * Removes the registered checkout OTP node when it leaves composition.
 */
class CheckoutSmsOtpAutofillDisposable(
    private val autofillTree: androidx.compose.ui.autofill.AutofillTree,
    private val autofillNode: androidx.compose.ui.autofill.AutofillNode,
) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * Removing by id again after the node is gone leaves the tree unchanged.
     */
    override fun dispose() {
        autofillTree.children.remove(autofillNode.id)
    }
}
