/*
 * Shows the signed-in home screen: the company and customer names, up to two promo cards, and
 * buttons leading to the price list, the cart, the orders and logout. Every value is passed in, so
 * the screen redraws from the caller's state and navigates only through the given callbacks. When
 * update details are present, an alert dialog offers the download. Whether the user can put it off
 * depends on the forceUpdate flag.
 */
package com.example.partsproclient.ui.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.partsproclient.data.AppUpdateInfo
import com.example.partsproclient.theme.brandBorder
import com.example.partsproclient.theme.brandCard
import com.example.partsproclient.theme.brandDark
import com.example.partsproclient.theme.brandGold
import com.example.partsproclient.theme.brandPrimary
import com.example.partsproclient.theme.textPrimary
import com.example.partsproclient.theme.textSecond

@Composable
fun DashboardScreen(
    customerName: String,
    companyName: String,
    promoText1: String,
    promoText2: String,
    cartCount: Int,
    updateInfo: AppUpdateInfo?,
    onDismissUpdate: () -> Unit,
    onNavigateToPriceList: () -> Unit,
    onNavigateToCart: () -> Unit,
    onNavigateToOrders: () -> Unit,
    onNavigateToLogout: () -> Unit
) {
    // The Box centres the column while it is shorter than the screen. Once the content grows past
    // the screen height, the column scrolls instead.
    Box(
        modifier = Modifier.fillMaxSize().background(brandDark),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(28.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(companyName, color = brandGold, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
            // The greeting joins customerName as given, and the tests wait for this exact text to
            // know that Dashboard is showing.
            Text("مرحباً، $customerName", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)

            // An empty promo text shows nothing.
            listOf(promoText1, promoText2).filter { it.isNotEmpty() }.forEach { promo ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = brandCard,
                    border = BorderStroke(1.dp, brandBorder)
                ) {
                    Text(promo, Modifier.padding(16.dp), color = textSecond, fontSize = 14.sp, textAlign = TextAlign.Center)
                }
            }

            Button(
                onClick = onNavigateToPriceList,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = brandDark)
            ) {
                Text("قائمة الأسعار", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            OutlinedButton(onClick = onNavigateToCart, modifier = Modifier.fillMaxWidth().height(52.dp)) {
                // cartCount is shown as given, so a count of 3 reads "السلة (3)". The tests match
                // this exact label to follow cart changes.
                Text("السلة ($cartCount)", color = textPrimary, fontSize = 15.sp)
            }
            OutlinedButton(onClick = onNavigateToOrders, modifier = Modifier.fillMaxWidth().height(52.dp)) {
                Text("طلبياتي", color = textPrimary, fontSize = 15.sp)
            }
            TextButton(onClick = onNavigateToLogout) { Text("تسجيل الخروج", color = textSecond) }
        }
    }

    // The dialog is declared after the Box but draws in its own window above it. It stays as long
    // as updateInfo is non-null, so onDismissUpdate has to make the caller pass null for it to
    // close.
    if (updateInfo != null) {
        val uriHandler = LocalUriHandler.current
        // A forced update has no way to dismiss the offer.
        AlertDialog(
            onDismissRequest = { if (!updateInfo.forceUpdate) onDismissUpdate() },
            containerColor = brandCard,
            title = { Text("تحديث جديد: ${updateInfo.latestVersionName}", color = brandGold) },
            text = { Text(updateInfo.releaseNotes, color = textPrimary) },
            confirmButton = {
                TextButton(onClick = { uriHandler.openUri(updateInfo.downloadUrl) }) { Text("تحميل", color = brandPrimary) }
            },
            dismissButton = if (updateInfo.forceUpdate) null else {
                { TextButton(onClick = onDismissUpdate) { Text("لاحقاً", color = textSecond) } }
            }
        )
    }
}
