/*
 * Three status constants whose ordinals follow declaration order, from PENDING 0 to READY 2.
 */
package com.example.partsproclient.data

enum class OrderStatus { PENDING, CONFIRMED, READY }
