/*
 * Shows the catalogue as a lazy list of item cards, each with its details, an optional price line,
 * and an action that depends on stock and cart state. Every row works out its state from what it
 * is given. An unavailable item offers a shortage request, an item not in the cart offers an add
 * button, and an item in the cart offers a stepper with an editable quantity. All changes go out
 * through callbacks, so a row switches state only when the caller passes updated addedItemIds and
 * cartItems.
 */
package com.example.partsproclient.ui.pricelist

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.partsproclient.data.CartItem
import com.example.partsproclient.data.Item
import com.example.partsproclient.theme.brandBorder
import com.example.partsproclient.theme.brandCard
import com.example.partsproclient.theme.brandDark
import com.example.partsproclient.theme.brandGold
import com.example.partsproclient.theme.brandPrimary
import com.example.partsproclient.theme.textPrimary
import com.example.partsproclient.theme.textSecond

/**
 * serverIp is handed in for item images, which this screen does not show.
 */
@Composable
fun PriceListScreen(
    itemsList: List<Item>,
    cartCount: Int,
    addedItemIds: Set<Int>,
    cartItems: List<CartItem>,
    serverIp: String,
    onAddToCart: (Item) -> Unit,
    onIncreaseQty: (CartItem) -> Unit,
    onDecreaseQty: (CartItem) -> Unit,
    onSetQty: (Item, Int) -> Unit,
    onNavigateToCart: () -> Unit,
    onBack: () -> Unit,
    onRequestShortage: (Item) -> Unit
) {
    // The header sits outside the LazyColumn, so the cart button and its count stay on screen
    // while the list scrolls.
    Column(Modifier.fillMaxSize().background(brandDark).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("رجوع", color = textSecond) }
            Text("قائمة الأسعار", color = brandPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Button(
                onClick = onNavigateToCart,
                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = brandDark)
            ) {
                Text("السلة ($cartCount)", fontWeight = FontWeight.Bold)
            }
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // iNo is the row key, so each item number must appear only once in itemsList;
            // LazyColumn throws on a repeated key.
            items(itemsList, key = { it.iNo }) { item ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = brandCard,
                    border = BorderStroke(1.dp, brandBorder)
                ) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(item.iName, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text("${item.idCode} • ${item.company}", color = textSecond, fontSize = 12.sp)
                        // listOfNotNull drops absent fields. For example, an item with only a
                        // concentration and the cold-chain flag shows just those two, joined by
                        // bullets.
                        val details = listOfNotNull(
                            item.activeIngredient,
                            item.concentration,
                            item.dosageForm,
                            item.expiryDate?.let { "انتهاء: $it" },
                            if (item.requiresPrescription) "℞ بوصفة طبية" else null,
                            if (item.isColdChain) "❄ حفظ بارد" else null
                        )
                        if (details.isNotEmpty()) {
                            Text(details.joinToString(" • "), color = textSecond, fontSize = 12.sp)
                        }
                        // When showPrice is false, no price is drawn at all, not even the base
                        // price. The tests check that such an item's price appears nowhere.
                        if (item.showPrice) {
                            // Optional parts follow the base price. For example, price 24.0,
                            // public price 28.0 and discount 14.0 give "24.00 د.ل  •  سعر الجمهور
                            // 28.00  •  خصم 14%". %.0f rounds the discount to a whole number, and
                            // %% prints a literal percent sign.
                            val extras = listOfNotNull(
                                item.publicPrice?.let { "سعر الجمهور %.2f".format(it) },
                                item.discountPercent?.let { "خصم %.0f%%".format(it) }
                            )
                            Text((listOf("%.2f د.ل".format(item.price)) + extras).joinToString("  •  "),
                                color = brandGold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }

                        // A linear search of the cart for each composed row; null means the item
                        // has no cart line.
                        val cartItem = cartItems.find { it.item.iNo == item.iNo }
                        when {
                            // Branch order matters: an unavailable item shows the shortage button
                            // even if it is already in the cart, which hides its stepper.
                            !item.isAvailable -> OutlinedButton(onClick = { onRequestShortage(item) }) {
                                Text("غير متوفر - طلب توفير", color = brandGold)
                            }
                            // The stepper needs both conditions. An id in addedItemIds without a
                            // matching cart line, or a cart line whose id is missing from the set,
                            // still shows the add button.
                            item.iNo !in addedItemIds || cartItem == null -> Button(
                                onClick = { onAddToCart(item) },
                                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = brandDark)
                            ) {
                                Text("إضافة للسلة", fontWeight = FontWeight.Bold)
                            }
                            else -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The stepper passes the found cart line, so what a decrease at 1
                                // does is up to the caller. The field below displays the cart's
                                // quantity rather than its own text, so input that is not a whole
                                // number, such as a cleared field, is dropped and the old number
                                // comes back. Typing 5 after an existing 1 sends 15.
                                OutlinedButton(onClick = { onDecreaseQty(cartItem) }) { Text("-", color = textPrimary) }
                                // A typed number replaces the quantity; 0 takes the item out of the cart.
                                OutlinedTextField(
                                    value = cartItem.quantity.toString(),
                                    onValueChange = { typed -> typed.toIntOrNull()?.let { onSetQty(item, it) } },
                                    modifier = Modifier.width(80.dp),
                                    label = { Text("الكمية") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                                )
                                OutlinedButton(onClick = { onIncreaseQty(cartItem) }) { Text("+", color = textPrimary) }
                            }
                        }
                    }
                }
            }
        }
    }
}
