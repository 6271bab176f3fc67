/*
 * Stateless serializable navigation key, declared as a single data object.
 */
package com.example.partsproclient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object OrdersList : NavKey
