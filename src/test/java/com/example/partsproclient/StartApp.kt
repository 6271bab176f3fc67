/*
 * Runs one Robolectric test end to end. The server rule starts the process before the test runs.
 * The activity is launched, the field labelled by the first text receives the server's address,
 * and the second label's node is clicked. Then the root is rendered to a PNG and the collected
 * server output is printed.
 */
package com.example.partsproclient

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (mvn -q test -Dtest=StartApp): starts the stand-in order server, launches
 * MainActivity, points it at the server and saves the first screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * before() reads the server's first output line into address, so address is set before start()
     * runs; after() destroys the process.
     */
    @get:Rule val server = OrderServer()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java)
        // Text replacement clears whatever the field already holds, so it ends up with exactly the
        // address.
        compose.onNodeWithText("عنوان السيرفر").performTextReplacement(server.address)
        compose.onNodeWithText("حفظ").performClick()
        File("target/start.png").outputStream().use {
            // PNG is lossless, so the quality value 100 has no effect.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Saved target/start.png; server requests: ${server.requests}")
    }
}
