/*
 * Builds the app's Material 3 color theme from a fixed catalog of named accent palettes. Each
 * palette entry holds only primary and secondary colors for light and dark mode. MitatraTheme
 * looks one up by string id through mitatraScheme, then fills every other role (on-colors,
 * backgrounds, surfaces, outlines, error) with fixed values shared by all palettes. The resulting
 * ColorScheme goes to MaterialTheme with MitatraTypography, and an unknown id quietly yields the
 * first palette.
 */
package com.mitatra.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Dark-mode background and surface colors, kept as raw ARGB longs and wrapped in Color where used;
 * every palette shares them, so changing one restyles all dark themes.
 */
private const val DarkBackgroundHex = 0xFF111B2D
private const val DarkSurfaceHex = 0xFF18243A
private const val DarkSurfaceVariantHex = 0xFF22314A

/**
 * تعریف چند طرح رنگی اماده برای پرسونالایز شدن اپ.
 * هر طرح شامل رنگ اصلی (primary) و مکمل (secondary) برای حالت تاریک و روشن است.
 */
data class MitatraColorScheme(
    val id: String,
    val displayName: String,
    val lightPrimary: Color,
    val lightSecondary: Color,
    val darkPrimary: Color,
    val darkSecondary: Color
)

/**
 * The first entry is the fallback for unknown ids, so keep "default" at index 0. Ids should stay
 * unique and stable: lookup takes the first entry with an equal id, and a stored id reaches its
 * palette only through this string.
 */
val MitatraColorSchemes = listOf(
    // پیشفرض اصلی - سبز و کهربایی بازارکینی
    MitatraColorScheme(
        id = "default",
        displayName = "Default (Mitatra)",
        lightPrimary = MitatraGreen,
        lightSecondary = MitatraAmber,
        darkPrimary = Color(0xFF66C985),
        darkSecondary = Color(0xFFFFB86B)
    ),
    // لذت نیلی (Indigo Nights)
    MitatraColorScheme(
        id = "indigo_nights",
        displayName = "Indigo Nights",
        lightPrimary = Color(0xFF4F46E5),
        lightSecondary = Color(0xFF7C3AED),
        darkPrimary = Color(0xFF9EA7FF),
        darkSecondary = Color(0xFFC4B5FD)
    ),
    // لذت آبی (Blue Delight)
    MitatraColorScheme(
        id = "blue_delight",
        displayName = "Blue Delight",
        lightPrimary = Color(0xFF1976D2),
        lightSecondary = Color(0xFF0288D1),
        darkPrimary = Color(0xFF70B7FF),
        darkSecondary = Color(0xFF67D4FF)
    ),
    // لذت هیپی (Hippie Blue)
    MitatraColorScheme(
        id = "hippie_blue",
        displayName = "Hippie Blue",
        lightPrimary = Color(0xFF237E8E),
        lightSecondary = Color(0xFF2AA198),
        darkPrimary = Color(0xFF66D1DF),
        darkSecondary = Color(0xFF72E0D4)
    ),
    // لذت اقیانوسی (Deep Blue Sea)
    MitatraColorScheme(
        id = "deep_blue_sea",
        displayName = "Deep Blue Sea",
        lightPrimary = Color(0xFF075985),
        lightSecondary = Color(0xFF0E7490),
        darkPrimary = Color(0xFF55B9E8),
        darkSecondary = Color(0xFF63D5E5)
    ),
    // لذت صورتی (Pink Sakura)
    MitatraColorScheme(
        id = "pink_sakura",
        displayName = "Pink Sakura",
        lightPrimary = Color(0xFFDB2777),
        lightSecondary = Color(0xFFE11D48),
        darkPrimary = Color(0xFFFF86B7),
        darkSecondary = Color(0xFFFF9DB5)
    ),
    // لذت خاکستری (Gray Law)
    MitatraColorScheme(
        id = "gray_law",
        displayName = "Gray Law",
        lightPrimary = Color(0xFF475569),
        lightSecondary = Color(0xFF64748B),
        darkPrimary = Color(0xFF9AA6B6),
        darkSecondary = Color(0xFF7F8B9C)
    ),
    // لذت شدکن (Shadcn Gray)
    MitatraColorScheme(
        id = "shadcn_gray",
        displayName = "Shadcn Gray",
        lightPrimary = Color(0xFF18181B),
        lightSecondary = Color(0xFF52525B),
        darkPrimary = Color(0xFF9B9BA3),
        darkSecondary = Color(0xFF7E7E87)
    )
)

/**
 * Matches ids exactly and case-sensitively; for example "Indigo_Nights" finds nothing and returns
 * the "default" entry. first() would throw NoSuchElementException if the list were ever emptied.
 */
fun mitatraScheme(id: String): MitatraColorScheme {
    return MitatraColorSchemes.find { it.id == id } ?: MitatraColorSchemes.first()
}

/**
 * darkTheme defaults to the system setting read during composition, so unless a caller passes a
 * value, the theme follows that setting when recomposed.
 */
@Composable
fun MitatraTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    id: String = "default",
    content: @Composable () -> Unit
) {
    val scheme = mitatraScheme(id)

    val colorScheme = if (darkTheme) {
        // Containers reuse the accent color with partial alpha (0.22 for primary, 0.20 for
        // secondary) instead of a separate tone, so their visible shade depends on the surface
        // drawn beneath them.
        darkColorScheme(
            primary = scheme.darkPrimary,
            onPrimary = Color(0xFF08111F),
            primaryContainer = scheme.darkPrimary.copy(alpha = 0.22f),
            onPrimaryContainer = Color(0xFFF1F5FA),
            secondary = scheme.darkSecondary,
            onSecondary = Color(0xFF08111F),
            secondaryContainer = scheme.darkSecondary.copy(alpha = 0.20f),
            onSecondaryContainer = Color(0xFFF1F5FA),
            background = Color(DarkBackgroundHex),
            surface = Color(DarkSurfaceHex),
            surfaceVariant = Color(DarkSurfaceVariantHex),
            onBackground = Color(0xFFF1F5FA),
            onSurface = Color(0xFFF1F5FA),
            onSurfaceVariant = Color(0xFFB8C4D6),
            outline = Color(0xFF53627A),
            outlineVariant = Color(0xFF34435C),
            error = Color(0xFFFFB4AB)
        )
    } else {
        // Light mode uses a weaker 0.12 alpha for both containers and sets no surfaceVariant, so
        // that role keeps the lightColorScheme default rather than a palette-specific value.
        lightColorScheme(
            primary = scheme.lightPrimary,
            onPrimary = Color.White,
            primaryContainer = scheme.lightPrimary.copy(alpha = 0.12f),
            onPrimaryContainer = Color(0xFF171717),
            secondary = scheme.lightSecondary,
            onSecondary = Color.White,
            secondaryContainer = scheme.lightSecondary.copy(alpha = 0.12f),
            onSecondaryContainer = Color(0xFF171717),
            background = Color.White,
            surface = Color.White,
            onBackground = Color(0xFF1C1C1C),
            onSurface = Color(0xFF1C1C1C),
            onSurfaceVariant = Color(0xFF62666C),
            outline = Color(0xFFB9BDC4),
            outlineVariant = Color(0xFFE0E3E8),
            error = Color(0xFFD64545)
        )
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = MitatraTypography,
        content = content
    )
}
