/*
 * Serializable navigation key with no data, shared as one instance.
 */
package com.example.partsproclient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object Login : NavKey
