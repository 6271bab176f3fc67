/*
 * Supplies a fixed customer and an eight-item catalogue so other code can run against sample
 * records. Each Item sets name, active ingredient, price, qty, company, concentration, dosage form
 * and expiry date. Prices run from 3.5 to 45.0 and qty runs from 100 to 500. Seven items share one
 * dosageForm value, and iNo 7 alone has another. Sorting by expiryDate puts iNo 2 (2027-06-30)
 * first and iNo 4 (2029-01-31) last. Both properties are single instances held by the object, so
 * editing these values changes what every caller sees.
 */
package com.example.partsproclient.data

/**
 * Fixed sample records, built once on first access to this object and shared by every caller. The
 * eight items have ids 1 to 8 with no repeats, and every code is empty. Expiry dates are
 * yyyy-MM-dd strings, so they sort by date even when compared as plain text.
 */
object DemoData {

    /**
     * Its id 1001 repeats the digits of code C-1001, but nothing here links the two fields, so
     * changing one leaves the other as it is. The record is built with named arguments, so
     * reordering the Customer constructor parameters does not break it.
     */
    val customer = Customer(
        id = 1001,
        name = "صيدلية المستقبل المضيء",
        code = "C-1001"
    )

    // Remaining Item properties keep their defaults.
    val items: List<Item> = listOf(
        Item(
            iNo = 1,
            iName = "أدول (Adol)",
            activeIngredient = "Paracetamol",
            price = 3.5,
            qty = 500,
            company = "Julphar",
            idCode = "",
            concentration = "500mg",
            dosageForm = "أقراص",
            expiryDate = "2028-12-31"
        ),
        Item(
            iNo = 2,
            iName = "أوجمنتين (Augmentin)",
            activeIngredient = "Amoxicillin + Clavulanic Acid",
            price = 24.0,
            qty = 200,
            company = "GSK",
            idCode = "",
            concentration = "1g",
            dosageForm = "أقراص",
            expiryDate = "2027-06-30"
        ),
        Item(
            iNo = 3,
            iName = "بروفين (Brufen)",
            activeIngredient = "Ibuprofen",
            price = 6.0,
            qty = 300,
            company = "Abbott",
            idCode = "",
            concentration = "400mg",
            dosageForm = "أقراص",
            expiryDate = "2028-09-30"
        ),
        Item(
            iNo = 4,
            iName = "جلوكوفاج (Glucophage)",
            activeIngredient = "Metformin",
            price = 12.0,
            qty = 150,
            company = "Merck",
            idCode = "",
            concentration = "850mg",
            dosageForm = "أقراص",
            expiryDate = "2029-01-31"
        ),
        Item(
            iNo = 5,
            iName = "ليبيتور (Lipitor)",
            activeIngredient = "Atorvastatin",
            price = 45.0,
            qty = 100,
            company = "Pfizer",
            idCode = "",
            concentration = "20mg",
            dosageForm = "أقراص",
            expiryDate = "2027-11-30"
        ),
        Item(
            iNo = 6,
            iName = "بانتوزول (Pantozol)",
            activeIngredient = "Pantoprazole",
            price = 28.0,
            qty = 120,
            company = "Takeda",
            idCode = "",
            concentration = "40mg",
            dosageForm = "أقراص",
            expiryDate = "2028-03-31"
        ),
        Item(
            iNo = 7,
            iName = "فولتارين (Voltaren)",
            activeIngredient = "Diclofenac Sodium",
            price = 15.0,
            qty = 250,
            company = "Novartis",
            idCode = "",
            concentration = "75mg",
            dosageForm = "حقن",
            expiryDate = "2028-05-31"
        ),
        Item(
            iNo = 8,
            iName = "زيرتيك (Zyrtec)",
            activeIngredient = "Cetirizine",
            price = 8.5,
            qty = 350,
            company = "UCB",
            idCode = "",
            concentration = "10mg",
            dosageForm = "أقراص",
            expiryDate = "2028-10-31"
        )
    )
}
