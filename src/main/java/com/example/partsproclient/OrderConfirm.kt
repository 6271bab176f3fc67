/*
 * Navigation key that carries an order number; two keys are equal when their strings match.
 */
package com.example.partsproclient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class OrderConfirm(val orderNumber: String) : NavKey
