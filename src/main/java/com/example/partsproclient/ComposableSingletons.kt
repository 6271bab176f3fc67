/*
 * Builds the app's root content from nested composable lambdas: themedContent applies
 * PharmaOrderingClientTheme around a right-to-left provider, which wraps a full-screen background
 * Surface that hosts MainNavigation. Properties initialize from top to bottom, so each one can
 * only reference properties declared above it.
 */
package com.example.partsproclient

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.example.partsproclient.theme.PharmaOrderingClientTheme

// Each lambda wraps the next one, so they are declared innermost first.
object ComposableSingletons {
    internal val mainNavigation: @Composable (() -> Unit) = {
        MainNavigation()
    }

    internal val backgroundSurface: @Composable (() -> Unit) = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = mainNavigation,
        )
    }

    /**
     * Every descendant lays out right to left, whatever the device's locale.
     */
    internal val rightToLeftLayout: @Composable (() -> Unit) = {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl, content = backgroundSurface)
    }

    internal val themedContent: @Composable (() -> Unit) = {
        PharmaOrderingClientTheme(rightToLeftLayout)
    }
}
