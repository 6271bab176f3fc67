/*
 * Serializable singleton navigation key that carries no arguments.
 */
package com.example.partsproclient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object ChangePassword : NavKey
