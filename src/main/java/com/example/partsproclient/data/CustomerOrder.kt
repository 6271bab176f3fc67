/*
 * Holds an order summary whose items list defaults to empty and whose invoice URL defaults to
 * null.
 */
package com.example.partsproclient.data

data class CustomerOrder(
    val orderNo: String,
    val orderDate: String,
    val status: String,
    val total: Double,
    val note: String?,
    val items: List<OrderItem> = emptyList(),
    val invoiceUrl: String? = null
)
