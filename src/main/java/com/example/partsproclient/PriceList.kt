/*
 * Serializable navigation key without parameters, so there is only one instance.
 */
package com.example.partsproclient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object PriceList : NavKey
