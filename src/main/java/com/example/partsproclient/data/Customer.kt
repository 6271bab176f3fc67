/*
 * Immutable customer record whose equality compares id, name and code together.
 */
package com.example.partsproclient.data

data class Customer(
    val id: Int,
    val name: String,
    val code: String
)
