/*
 * Compose placeholders shown while content loads, plus a retry-button label and a footer spinner.
 * MitatraSkeleton is the one building block: a clipped gray box whose alpha pulses. Every other
 * skeleton stacks several of them with spacers to copy the layout of a real card or screen. Each
 * MitatraSkeleton remembers its own infinite transition, but they share the same timing, so blocks
 * composed together pulse together. The caller's modifier gives each block its size and position.
 */
package com.mitatra.app.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws no content, so its size comes only from the modifier passed in. A call without a width and
 * height, or an aspect ratio, collapses to nothing.
 */
@Composable
fun MitatraSkeleton(
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(12.dp)
) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Alpha moves from 0.42 to 0.78 over 850 ms and then back again (Reverse), so one full pulse
    // takes 1700 ms. Reading the delegated value here recomposes this composable on each animation
    // frame.
    val alpha by transition.animateFloat(
        initialValue = 0.42f,
        targetValue = 0.78f,
        animationSpec = infiniteRepeatable(
            animation = tween(850),
            repeatMode = RepeatMode.Reverse
        ),
        label = "skeletonAlpha"
    )

    // clip must come before background. Otherwise the gray is painted as a plain rectangle and the
    // rounded corners are lost.
    Box(
        modifier
            .clip(shape)
            .background(Color.Gray.copy(alpha = alpha))
    )
}

/**
 * Lays out three fixed-width 172 dp columns in a plain Row that does not scroll. The full width is
 * 14 + 3×172 + 2×14 + 14 = 572 dp, so on narrower screens the later columns get less than 172 dp.
 */
@Composable
fun ProductCarouselSkeleton() = LazyRowSkeleton()

@Composable
private fun LazyRowSkeleton() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        repeat(3) {
            Column(
                modifier = Modifier.width(172.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The image block is 172 dp wide with aspect ratio 1.2, so it is about 143 dp
                // tall. The title and price bars below it have fixed widths of 140 and 82 dp.
                MitatraSkeleton(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.2f)
                )
                Spacer(Modifier.height(8.dp))
                MitatraSkeleton(
                    Modifier
                        .width(140.dp)
                        .height(14.dp),
                    RoundedCornerShape(7.dp)
                )
                Spacer(Modifier.height(6.dp))
                MitatraSkeleton(
                    Modifier
                        .width(82.dp)
                        .height(15.dp),
                    RoundedCornerShape(7.dp)
                )
                Spacer(Modifier.height(10.dp))
                MitatraSkeleton(
                    Modifier
                        .fillMaxWidth()
                        .height(36.dp),
                    RoundedCornerShape(8.dp)
                )
            }
        }
    }
}

@Composable
fun JustForYouSkeleton() {
    // The two columns share the width left after 28 dp of padding and the 12 dp gap. On a 360 dp
    // screen each column is 160 dp, the 0.75 title bar is 120 dp and the 0.42 price bar is about
    // 67 dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        repeat(2) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MitatraSkeleton(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.2f)
                )
                Spacer(Modifier.height(8.dp))
                MitatraSkeleton(
                    Modifier
                        .fillMaxWidth(0.75f)
                        .height(14.dp),
                    RoundedCornerShape(7.dp)
                )
                Spacer(Modifier.height(8.dp))
                MitatraSkeleton(
                    Modifier
                        .fillMaxWidth(0.42f)
                        .height(15.dp),
                    RoundedCornerShape(7.dp)
                )
                Spacer(Modifier.height(10.dp))
                MitatraSkeleton(
                    Modifier
                        .fillMaxWidth()
                        .height(36.dp),
                    RoundedCornerShape(8.dp)
                )
            }
        }
    }
}

@Composable
fun ProductGridSkeleton(count: Int = 6) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        repeat(2) { column ->
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Cards alternate between the two columns: even indices left, odd indices right.
                val rows = (count + 1) / 2
                // Both columns loop over the same number of rows. With count = 5 there are 3 rows:
                // column 0 draws indices 0, 2 and 4. Column 1 would draw 1, 3 and 5, but index 5
                // fails the check below and is skipped.
                repeat(rows) { row ->
                    val index = row * 2 + column
                    if (index < count) {
                        MitatraProductSkeletonCard()
                        // index < count − 2 means another card follows in the same column, so no
                        // spacer trails the last card. With count = 5, cards 0–2 get a spacer and
                        // cards 3 and 4 do not.
                        if (index < count - 2) {
                            Spacer(Modifier.height(22.dp))
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MitatraProductSkeletonCard(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MitatraSkeleton(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.2f),
            RoundedCornerShape(10.dp)
        )
        Spacer(Modifier.height(8.dp))
        MitatraSkeleton(
            Modifier
                .fillMaxWidth(0.82f)
                .height(15.dp),
            RoundedCornerShape(7.dp)
        )
        Spacer(Modifier.height(6.dp))
        MitatraSkeleton(
            Modifier
                .fillMaxWidth(0.48f)
                .height(15.dp),
            RoundedCornerShape(7.dp)
        )
        Spacer(Modifier.height(8.dp))
        MitatraSkeleton(
            Modifier
                .fillMaxWidth()
                .height(36.dp),
            RoundedCornerShape(8.dp)
        )
    }
}

@Composable
fun ProductDetailSkeleton() {
    // The 16 dp padding sits inside the full width. The square image therefore ends up 32 dp
    // narrower than the screen, with the same height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MitatraSkeleton(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.0f),
            RoundedCornerShape(18.dp)
        )
        Spacer(Modifier.height(18.dp))
        MitatraSkeleton(
            Modifier
                .fillMaxWidth(0.86f)
                .height(24.dp),
            RoundedCornerShape(8.dp)
        )
        Spacer(Modifier.height(10.dp))
        MitatraSkeleton(
            Modifier
                .fillMaxWidth(0.36f)
                .height(22.dp),
            RoundedCornerShape(8.dp)
        )
        Spacer(Modifier.height(18.dp))
        // The two 50 dp full-width bars are separated by 12 dp and end the column with no trailing
        // spacer.
        MitatraSkeleton(
            Modifier
                .fillMaxWidth()
                .height(50.dp),
            RoundedCornerShape(14.dp)
        )
        Spacer(Modifier.height(12.dp))
        MitatraSkeleton(
            Modifier
                .fillMaxWidth()
                .height(50.dp),
            RoundedCornerShape(14.dp)
        )
    }
}

/**
 * Grid cell placeholder for a product list: the same shape as MitatraProductSkeletonCard.
 */
@Composable
fun LoadingPlaceholderSmall() = MitatraProductSkeletonCard()

/**
 * Grid cell placeholder drawn as one block about the height of a product card; it alternates with
 * LoadingPlaceholderSmall while a list loads.
 */
@Composable
fun LoadingPlaceholderLarge() {
    // The height is width / 0.62. In a 160 dp column that is about 258 dp.
    MitatraSkeleton(
        Modifier
            .fillMaxWidth()
            .aspectRatio(0.62f),
        RoundedCornerShape(10.dp)
    )
}

/**
 * Icon and label for a retry button; the caller's button supplies the click.
 */
@Composable
fun RowScope.RetryButtonContent() {
    // contentDescription is null because the "Retry" text beside the icon already names the
    // action. The RowScope receiver means this can only be called inside row-scoped content, such
    // as a button's content lambda.
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text("Retry")
}

/**
 * Small centred spinner shown under a list while its next page loads.
 */
@Composable
fun LoadingMoreFooter() {
    // The Box fills the width so that centring places the 24 dp spinner in the middle of the list.
    // The 16 dp vertical padding keeps it away from the last item.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            strokeWidth = 2.dp
        )
    }
}
