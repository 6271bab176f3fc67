/*
 * Holds the app's fixed colors and a theme wrapper that gives every screen inside it a dark
 * Material 3 scheme built from those colors.
 */
package com.example.partsproclient.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val brandDark = Color(0xFF0E1A2B)
val brandCard = Color(0xFF172A40)
val brandBorder = Color(0xFF2B4663)
val brandPrimary = Color(0xFF2EC4A6)
val brandGold = Color(0xFFE8B84A)
val textPrimary = Color(0xFFF1F5F9)
val textSecond = Color(0xFFA3B6CC)

@Composable
fun PharmaOrderingClientTheme(content: @Composable () -> Unit) {
    // Roles not passed here keep darkColorScheme's defaults. Error is one of them, and LoginScreen
    // uses it for its message.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = brandPrimary,
            onPrimary = brandDark,
            secondary = brandGold,
            background = brandDark,
            onBackground = textPrimary,
            surface = brandCard,
            onSurface = textPrimary,
            onSurfaceVariant = textSecond,
            outline = brandBorder
        ),
        content = content
    )
}
