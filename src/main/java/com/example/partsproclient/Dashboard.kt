/*
 * Argument-free serializable navigation key; every reference is the same object.
 */
package com.example.partsproclient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object Dashboard : NavKey
