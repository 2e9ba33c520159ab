/*
 * Supplies fixed composable content for the all-categories screen: a back arrow labelled for
 * accessibility and a skeleton placeholder card. skeletonCard is an extension on LazyGridItemScope
 * that takes an Int, the shape a lazy grid expects for item content. It ignores that index, so
 * every placeholder is identical.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.mitatra.app.ui.components.MitatraSkeleton

internal object ComposableSingletonsAllCategoriesScreen {
    internal val backIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack, 
      contentDescription = "Back"
     )
    }

    // Skeleton card for one grid item: image block and two text lines
    internal val skeletonCard: @Composable LazyGridItemScope.(Int) -> Unit = { _ ->
     Column(
      modifier = Modifier
       .fillMaxWidth()
       .clip(RoundedCornerShape(18.dp))
       .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
       .padding(12.dp)
     ) {
      // The Column clips before drawing its background, so the tint follows the 18.dp corners, and
      // it pads last, so children sit 12.dp inside. This block's height is width / 1.05: a 200.dp
      // card leaves 176.dp inside, giving about 167.6.dp.
      MitatraSkeleton(
       modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1.05f),
       shape = RoundedCornerShape(14.dp)
      )
      Spacer(modifier = Modifier.height(10.dp))
      // The title bar takes 72% of the inner width, about 126.7.dp when 176.dp is available.
      MitatraSkeleton(
       modifier = Modifier
        .fillMaxWidth(0.72f)
        .height(15.dp),
       shape = RoundedCornerShape(7.dp)
      )
      Spacer(modifier = Modifier.height(7.dp))
      // The shorter second line takes 42%, about 73.9.dp of 176.dp.
      MitatraSkeleton(
       modifier = Modifier
        .fillMaxWidth(0.42f)
        .height(12.dp),
       shape = RoundedCornerShape(6.dp)
      )
     }
    }
}
