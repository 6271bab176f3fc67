/*
 * Describes an available app release, and forceUpdate defaults to false when it is omitted.
 */
package com.example.partsproclient.data

data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val downloadUrl: String,
    val releaseNotes: String,
    val forceUpdate: Boolean = false
)
