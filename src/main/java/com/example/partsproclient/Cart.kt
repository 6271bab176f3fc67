package com.example.partsproclient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * A data object, so the key serializes with no arguments and every Cart key compares equal.
 */
@Serializable
data object Cart : NavKey
