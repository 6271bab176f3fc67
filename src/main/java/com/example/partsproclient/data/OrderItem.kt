/*
 * Holds one order line as an immutable value; all six properties are required.
 */
package com.example.partsproclient.data

data class OrderItem(
    val iNo: Int,
    val iName: String,
    val idCode: String,
    val qty: Int,
    val price: Double,
    val company: String
)
