/*
 * Passes each changed query string straight to the search view model.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.SearchViewModel

internal class SearchQueryChangeHandler(
    private val viewModel: SearchViewModel,
) : (String) -> Unit by { query ->
    viewModel.onQueryChanged(query)
}
