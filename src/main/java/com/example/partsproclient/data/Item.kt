/*
 * Holds one item record as an immutable value; only the first six properties lack defaults and
 * must be supplied.
 */
package com.example.partsproclient.data

/**
 * Nullable extras default to null; showPrice and isAvailable default to true, and the other two
 * flags default to false.
 */
data class Item(
    val iNo: Int,
    val iName: String,
    val idCode: String,
    val price: Double,
    val qty: Int,
    val company: String,
    val imageUrl: String? = null,
    // معلومات إضافية
    val concentration: String? = null,
    val dosageForm: String? = null,
    val expiryDate: String? = null,
    val activeIngredient: String? = null,
    val isColdChain: Boolean = false,
    val requiresPrescription: Boolean = false,
    val showPrice: Boolean = true,
    val isAvailable: Boolean = true,
    
    val publicPrice: Double? = null, // سعر الجمهور
    val discountPercent: Double? = null, // نسبة الخصم
    val invoiceUrl: String? = null, // رابط فاتورة الشراء
    val iDepartment: String? = null
)
