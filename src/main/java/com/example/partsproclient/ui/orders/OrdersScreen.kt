/*
 * Lists the customer's orders as cards. Each card shows the order number, status, date, an
 * optional note, the item lines, the total and, when present, a link to an invoice. The screen
 * only draws what it is given: orders and isLoading come from the caller, and both the first
 * display and the refresh button ask for new data through onRefresh. While loading, the list is
 * hidden entirely, so a refresh blanks the cards until it ends.
 */
package com.example.partsproclient.ui.orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.partsproclient.data.CustomerOrder
import com.example.partsproclient.theme.brandBorder
import com.example.partsproclient.theme.brandCard
import com.example.partsproclient.theme.brandDark
import com.example.partsproclient.theme.brandGold
import com.example.partsproclient.theme.brandPrimary
import com.example.partsproclient.theme.textPrimary
import com.example.partsproclient.theme.textSecond

@Composable
fun OrdersScreen(
    orders: List<CustomerOrder>,
    isLoading: Boolean,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    // Nothing else loads the orders, so the screen asks for them when it is first shown.
    LaunchedEffect(Unit) { onRefresh() }
    val uriHandler = LocalUriHandler.current

    Column(Modifier.fillMaxSize().background(brandDark).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("رجوع", color = textSecond) }
            Text("طلبياتي", color = brandPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            // Refresh calls the same callback as the first display, and repeated taps during
            // loading are not blocked here.
            TextButton(onClick = onRefresh) { Text("تحديث", color = brandPrimary) }
        }

        when {
            // when picks the first true branch, so isLoading takes precedence over both the empty
            // text and a list that is already loaded.
            isLoading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = brandPrimary)
            orders.isEmpty() -> Text("لا توجد طلبيات", color = textSecond, fontSize = 15.sp)
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // orderNo is the item key, so it must be unique within the list; LazyColumn throws
                // on a duplicate key.
                items(orders, key = { it.orderNo }) { order ->
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = brandCard,
                        border = BorderStroke(1.dp, brandBorder)
                    ) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                                Text("رقم الطلبية: ${order.orderNo}", color = brandGold, fontWeight = FontWeight.Bold)
                                Text(order.status, color = brandPrimary, fontSize = 13.sp)
                            }
                            // orderDate and status are shown as the strings received, with no
                            // parsing or formatting.
                            Text(order.orderDate, color = textSecond, fontSize = 12.sp)
                            // A null note draws nothing. An empty but non-null note still draws
                            // the label with nothing after it.
                            order.note?.let { Text("ملاحظة: $it", color = textSecond, fontSize = 12.sp) }
                            HorizontalDivider(color = brandBorder)
                            order.items.forEach { line ->
                                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                                    Text("${line.iName}  ×${line.qty}", color = textSecond, fontSize = 12.sp, modifier = Modifier.weight(1f))
                                    Text("%.2f د.ل".format(line.price), color = textPrimary, fontSize = 12.sp)
                                }
                            }
                            HorizontalDivider(color = brandBorder)
                            // The total is read from the order rather than summed from its lines
                            // here. For example, ORD-1001 shows 35.00.
                            Text("الإجمالي: %.2f د.ل".format(order.total), color = textPrimary, fontWeight = FontWeight.Bold)
                            // Only orders with an invoiceUrl get this button. The URI handler
                            // opens the link in another app, which the tests see as a started
                            // activity carrying that URL.
                            order.invoiceUrl?.let { url ->
                                OutlinedButton(onClick = { uriHandler.openUri(url) }) { Text("عرض الفاتورة", color = brandGold) }
                            }
                        }
                    }
                }
            }
        }
    }
}
