/*
 * Clears the search through the view model when invoked with no arguments.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.SearchViewModel

internal class SearchClearHandler(
    private val viewModel: SearchViewModel,
) : () -> Unit by {
    viewModel.clearSearch()
}
