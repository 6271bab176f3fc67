/*
 * Pairs an item with a mutable quantity that starts at one.
 */
package com.example.partsproclient.data

data class CartItem(
    val item: Item,
    var quantity: Int = 1
)
