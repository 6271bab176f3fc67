/*
 * Shows the order-confirmation screen: a check-mark badge, a success message, the order number, a
 * per-item summary with a grand total, and a button that leaves the screen. The caller passes in
 * all data and the exit callback. The screen holds no state of its own apart from the scroll
 * position, so it redraws whatever values it is given. Line amounts and the total come from the
 * same price-times-quantity product, formatted to two decimals.
 */
package com.example.partsproclient.ui.confirm

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.partsproclient.data.CartItem
import com.example.partsproclient.theme.brandBorder
import com.example.partsproclient.theme.brandCard
import com.example.partsproclient.theme.brandDark
import com.example.partsproclient.theme.brandGold
import com.example.partsproclient.theme.brandPrimary
import com.example.partsproclient.theme.textPrimary
import com.example.partsproclient.theme.textSecond

/**
 * Stateless composable. It never changes cartItems or orderNumber, and its only output is the
 * onGoHome call.
 */
@Composable
fun OrderConfirmScreen(
    customerName: String,
    cartItems: List<CartItem>,
    orderNumber: String,
    onGoHome: () -> Unit
) {
    // Adds price × quantity over every cart line. For example, 12.5 × 2 plus 3.0 × 1 gives 28.0.
    // An empty list gives 0, which shows as a total of 0.00.
    val total = cartItems.sumOf { it.item.price * it.quantity }

    // The Box centres the column vertically while the content is shorter than the screen. Longer
    // content scrolls from the top instead.
    Box(
        modifier = Modifier.fillMaxSize().background(brandDark),
        contentAlignment = Alignment.Center
    ) {
        // The padding comes before verticalScroll, so the 28.dp inset stays fixed around the
        // scrolling area rather than scrolling with the content.
        Column(
            modifier = Modifier.fillMaxWidth().padding(28.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Together with the matching spacer at the end, this adds 20.dp on top of the 20.dp
            // spacedBy gap, so the first and last elements sit further from the edges.
            Spacer(Modifier.height(20.dp))

            // دائرة التحقق
            Surface(
                modifier = Modifier.size(90.dp),
                shape = RoundedCornerShape(50.dp),
                color = brandPrimary.copy(0.12f),
                border = BorderStroke(2.dp, brandPrimary)
            ) {
                // A 50.dp corner radius is more than half of the 90.dp size, so the surface draws
                // as a full circle. The Box centres the check mark inside it.
                Box(contentAlignment = Alignment.Center) {
                    Text("✓", color = brandPrimary, fontSize = 38.sp, fontWeight = FontWeight.ExtraBold)
                }
            }

            // The inner column keeps the title and subtitle together without the outer 20.dp gap
            // between them.
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                Text("تم إرسال طلبيتك!",     color = brandPrimary, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
                Text("سيتم مراجعة طلبيتك والتواصل معك قريباً",
                    color = textSecond, fontSize = 14.sp, textAlign = TextAlign.Center)
            }

            // رقم الطلبية
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = brandGold.copy(0.08f),
                border = BorderStroke(1.dp, brandGold.copy(0.35f))
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("📋", fontSize = 18.sp)
                    // The order number is inserted exactly as passed, with no formatting or
                    // validation.
                    Text("رقم الطلبية:  $orderNumber",
                        color = brandGold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }

            // ملخص الطلبية
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = brandCard,
                border = BorderStroke(1.dp, brandBorder)
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("ملخص الطلبية", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    HorizontalDivider(color = brandBorder)
                    // Draws one row per cart line, in list order. An empty list leaves only the
                    // two dividers and the total.
                    cartItems.forEach { ci ->
                        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                            // The name takes weight(1f), so a long name wraps inside the remaining
                            // width and the price column stays visible.
                            Text("${ci.item.iName}  ×${ci.quantity}", color = textSecond,
                                fontSize = 12.sp, modifier = Modifier.weight(1f))
                            // Uses the same product as the total, so each row matches its share of
                            // the sum. For example, 12.5 × 2 prints as 25.00 followed by the
                            // currency suffix. The decimal separator follows the device's default
                            // locale.
                            Text("%.2f د.ل".format(ci.item.price * ci.quantity),
                                color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                    HorizontalDivider(color = brandBorder)
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("الإجمالي", color = textPrimary, fontWeight = FontWeight.Bold)
                        // The total uses the same two-decimal format and suffix as the rows, in a
                        // larger accent style.
                        Text("%.2f د.ل".format(total),
                            color = brandPrimary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }

            // العودة للرئيسية
            Button(
                onClick = onGoHome,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = brandPrimary,
                    contentColor = brandDark
                )
            ) {
                // The button only forwards the click to onGoHome. Navigation and any cart reset
                // happen in the caller.
                Text("العودة للرئيسية", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }

            // Bottom spacing, so the button does not touch the bottom edge when the content
            // scrolls.
            Spacer(Modifier.height(20.dp))
        }
    }
}
