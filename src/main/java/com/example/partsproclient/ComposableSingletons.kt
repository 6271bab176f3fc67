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
    internal val `lambda$144218240`: @Composable (() -> Unit) = {
        MainNavigation()
    }

    /**
     * Paints the whole screen with the theme background behind navigation.
     */
    internal val `lambda$-2131400197`: @Composable (() -> Unit) = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = `lambda$144218240`,
        )
    }

    /**
     * Forces right-to-left layout for everything below, whatever the device locale.
     */
    internal val `lambda$761046715`: @Composable (() -> Unit) = {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl, content = `lambda$-2131400197`)
    }

    /**
     * Outermost, so MaterialTheme.colorScheme inside the Surface resolves to this theme's colors.
     */
    internal val `lambda$-544416167`: @Composable (() -> Unit) = {
        PharmaOrderingClientTheme(`lambda$761046715`)
    }
}
