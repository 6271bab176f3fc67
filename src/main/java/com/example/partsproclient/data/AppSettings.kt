/*
 * Holds the company name and two optional promo texts as one immutable value.
 */
package com.example.partsproclient.data

data class AppSettings(
    val companyName: String,
    val promoText1: String?,
    val promoText2: String?
)
