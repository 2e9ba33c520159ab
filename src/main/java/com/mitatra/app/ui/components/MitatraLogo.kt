package com.mitatra.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.mitatra.app.R

/** The shop's logo: the launcher icon, as the splash screen falls back to. */
@Composable
fun MitatraLogo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.mipmap.ic_launcher),
        contentDescription = "Mitatra",
        modifier = modifier.size(72.dp)
    )
}
