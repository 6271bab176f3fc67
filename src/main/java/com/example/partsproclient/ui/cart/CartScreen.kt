/*
 * Shows the cart as a scrolling column of line cards, followed by a running total, a free-text
 * note and a submit button. The screen keeps no cart state of its own. It draws the list it is
 * given and reports quantity steps, removals, submission and going back through callbacks, so the
 * cards change only when the caller passes a new list. The note is the only local state. An empty
 * cart ends the layout after the header, so nothing can be submitted from it.
 */
package com.example.partsproclient.ui.cart

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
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

@Composable
fun CartScreen(
    cartItems: List<CartItem>,
    onIncreaseQty: (CartItem) -> Unit,
    onDecreaseQty: (CartItem) -> Unit,
    onRemoveItem: (CartItem) -> Unit,
    onSubmitOrder: (String) -> Unit,
    onBack: () -> Unit
) {
    // Plain remember, not rememberSaveable, so a typed note lasts across recompositions but is
    // lost once the screen leaves composition or the activity is recreated.
    var note by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().background(brandDark).padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("رجوع", color = textSecond) }
            Text("السلة", color = brandPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        }

        if (cartItems.isEmpty()) {
            Text("السلة فارغة", color = textSecond, fontSize = 15.sp)
            // Returning from the Column lambda skips everything below it, so an empty cart shows
            // no total, no note field and no submit button.
            return@Column
        }

        // Each button hands the whole CartItem back, and the screen changes nothing itself. What a
        // decrease at quantity 1 does is left to the caller.
        cartItems.forEach { ci ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = brandCard,
                border = BorderStroke(1.dp, brandBorder)
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(ci.item.iName, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // The line total is unit price times quantity. For example, price 3.5 and
                    // quantity 2 give "3.50 × 2 = 7.00 د.ل".
                    Text("%.2f × %d = %.2f د.ل".format(ci.item.price, ci.quantity, ci.item.price * ci.quantity),
                        color = brandGold, fontSize = 13.sp)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { onDecreaseQty(ci) }) { Text("-", color = textPrimary) }
                        Text("${ci.quantity}", color = textPrimary, fontWeight = FontWeight.Bold)
                        OutlinedButton(onClick = { onIncreaseQty(ci) }) { Text("+", color = textPrimary) }
                        TextButton(onClick = { onRemoveItem(ci) }) { Text("حذف", color = textSecond) }
                    }
                }
            }
        }

        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
            Text("الإجمالي", color = textPrimary, fontWeight = FontWeight.Bold)
            // The total is recomputed from the list on each recomposition rather than stored. For
            // example, one line of 3.50 × 2 plus one line of 24.00 gives 31.00 د.ل.
            Text("%.2f د.ل".format(cartItems.sumOf { it.item.price * it.quantity }),
                color = brandPrimary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        }
        OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("ملاحظة على الطلبية") })
        // Sends the note exactly as typed, including an empty one. The screen clears neither the
        // note nor the list afterwards, so that is up to whoever handles onSubmitOrder.
        Button(
            onClick = { onSubmitOrder(note) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = brandDark)
        ) {
            Text("إرسال الطلبية", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
