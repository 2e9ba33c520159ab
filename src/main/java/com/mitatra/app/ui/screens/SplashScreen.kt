/*
 * Shows a full-screen white surface with one centered image sized from the shorter side of the
 * available space. If a raw resource named "splash" exists, it is loaded through a Coil
 * ImageLoader that has a GIF-capable decoder, so the animation plays. Otherwise the launcher icon
 * is drawn at a smaller size.
 */
package com.mitatra.app.ui.screens

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import coil.ImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import com.mitatra.app.R

/** Splash screen that displays the bundled loading GIF with a fallback icon. */
@Composable
fun SplashScreen() {
    val context = LocalContext.current
    // remember keeps the same ImageLoader across recompositions, so a new loader is not built
    // every frame.
    val imageLoader = remember {
        ImageLoader.Builder(context)
            .components {
                // API 28 and above decode animated images with the platform ImageDecoder, and
                // older versions fall back to Coil's GifDecoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }

    // The resource is resolved by name at runtime, so a missing resource yields 0 rather than an R
    // constant.
    val splashResId = context.resources.getIdentifier("splash", "raw", context.packageName)

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.White
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // For example, 400dp by 800dp of space gives 320dp for the GIF, and the fallback icon
            // gets 320 × 0.6 = 192dp.
            val splashSize = minOf(maxWidth, maxHeight) * 0.8f
            if (splashResId != 0) {
                // The android.resource URI built from the package name and numeric id lets Coil
                // read the raw file through the custom loader.
                val painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context)
                        .data("android.resource://${context.packageName}/$splashResId")
                        .build(),
                    imageLoader
                )

                Image(
                    painter = painter,
                    contentDescription = "Loading",
                    modifier = Modifier.size(splashSize),
                    contentScale = ContentScale.Fit
                )
            } else {
                // Fallback to the static logo when the raw resource is unavailable.
                Image(
                    painter = painterResource(R.mipmap.ic_launcher),
                    contentDescription = "Mitatra",
                    modifier = Modifier.size(splashSize * 0.6f)
                )
            }
        }
    }
}
