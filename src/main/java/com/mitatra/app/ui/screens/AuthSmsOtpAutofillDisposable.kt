package com.mitatra.app.ui.screens

/**
 * Removes the node registered by this composable when it leaves composition.
 */
class AuthSmsOtpAutofillDisposable(
    private val autofillTree: androidx.compose.ui.autofill.AutofillTree,
    private val autofillNode: androidx.compose.ui.autofill.AutofillNode,
) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * Removal is keyed by id, so repeated disposal or earlier removal changes nothing.
     */
    override fun dispose() {
        autofillTree.children.remove(autofillNode.id)
    }
}
