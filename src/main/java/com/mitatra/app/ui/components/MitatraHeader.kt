/*
 * Renders a fixed-height bar whose middle chip shows the chosen delivery area and opens a picker
 * dialog tracked by local state. The dialog lists availableAreas, marking the entry equal to
 * currentArea in bold primary colour. A tap reports the area upward and closes the dialog. The
 * header never stores the choice itself, so the chip changes only when the caller passes a new
 * currentArea. The Close button, a tap outside and the back key all clear the same flag.
 */
package com.mitatra.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.mitatra.app.util.AppConfig

/**
 * Top bar of the product lists: the drawer menu button, the delivery-area picker and the
 * product-request entry (onProfileClick). The caller reads the areas from DeliveryAreaStore and
 * stores the one picked in onAreaSelected.
 */
@Composable
fun MitatraHeader(
    onMenuClick: () -> Unit,
    onProfileClick: () -> Unit,
    currentArea: String,
    availableAreas: List<String>,
    onAreaSelected: (String) -> Unit
) {
    // Plain remember, so the flag belongs to this header instance and does not survive activity
    // recreation; an open picker comes back closed.
    var showAreaPicker by remember { mutableStateOf(false) }

    Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 2.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onMenuClick) {
                Icon(Icons.Default.Menu, contentDescription = "Menu")
            }
            // The area chip takes the width left between the two buttons; a blank area shows the
            // prompt instead.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .clickable { showAreaPicker = true },
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.LocationOn,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.width(6.dp))
                    // ifBlank covers both empty and whitespace-only areas. A long name is cut to
                    // one line with an ellipsis so the bar keeps its 60 dp height.
                    Text(
                        text = currentArea.ifBlank { AppConfig.DeliveryAreaLabels.SELECT_AREA },
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                }
            }
            // The content description reuses the product-request title, so screen readers announce
            // that action instead of the icon's name.
            IconButton(onClick = onProfileClick) {
                Icon(
                    Icons.Default.AddShoppingCart,
                    contentDescription = AppConfig.ProductRequestLabels.TITLE
                )
            }
        }
    }

    // The dialog sits outside the bar's Surface but in the same composable, so the chip's click
    // and the dialog share one flag.
    if (showAreaPicker) {
        AlertDialog(
            onDismissRequest = { showAreaPicker = false },
            title = { Text(AppConfig.DeliveryAreaLabels.DIALOG_TITLE) },
            text = {
                // With no areas cached or synced there is nothing to pick, so the load error shows.
                if (availableAreas.isEmpty()) {
                    Text(AppConfig.DeliveryAreaLabels.LOAD_ERROR)
                } else {
                    // Capped at 360 dp and scrollable, so a long area list stays inside the dialog
                    // instead of crowding out the Close button.
                    Column(
                        modifier = Modifier
                            .heightIn(max = 360.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Highlighting compares exact strings, so an area spelled even slightly
                        // differently from currentArea, such as in letter case, is not marked.
                        availableAreas.forEach { area ->
                            Text(
                                text = area,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // The area is reported before the dialog closes. Picking
                                        // the area that is already current still calls
                                        // onAreaSelected.
                                        onAreaSelected(area)
                                        showAreaPicker = false
                                    }
                                    .padding(vertical = 12.dp),
                                fontWeight = if (area == currentArea) FontWeight.Bold else FontWeight.Normal,
                                color = if (area == currentArea) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showAreaPicker = false }) {
                    Text(AppConfig.DeliveryAreaLabels.CLOSE)
                }
            }
        )
    }
}
