/*
 * Shows a page of plain text under a top bar whose back arrow calls onBack. The text sits in a
 * column that scrolls below the bar, and the bar stays fixed. The caller supplies the title and
 * text and handles going back, and the only state kept here is the scroll position.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PolicyScreen(title: String, content: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().background(color = MaterialTheme.colorScheme.background)) {
        TopAppBar(
            title = { Text(text = title) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
        )
        // Scroll comes before padding, so the padding scrolls along with the text. The bar is
        // outside this column and does not scroll.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(state = rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp)) {
            // isBlank is true for an empty string and for one of only whitespace, so either shows
            // the placeholder.
            if (content.isBlank()) {
                Text(text = "No content yet.", modifier = Modifier.padding(top = 20.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 16.sp)
            } else {
                Text(text = content, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Normal, lineHeight = 25.sp)
            }
            // Leaves 32 dp after the last line at the bottom of the scroll.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}
