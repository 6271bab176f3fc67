package com.example.partsproclient.data

/**
 * Fixed sample records, built once on first access to this object and shared by every caller. The
 * eight items have ids 1 to 8 with no repeats, and every barcode is null. Expiry dates are
 * yyyy-MM-dd strings, so they sort by date even when compared as plain text.
 */
object DemoData {

    /**
     * The code repeats the id 1001 behind a C- prefix. The two are stored separately, so changing
     * one leaves the other as it is.
     */
    val customer = Customer(
        id = 1001,
        name = "صيدلية المستقبل المضيء",
        code = "C-1001"
    )

    // Remaining Item properties keep their defaults.
    val items: List<Item> = listOf(
        Item(
            id = 1,
            tradeName = "أدول (Adol)",
            scientificName = "Paracetamol",
            price = 3.5,
            stock = 500,
            company = "Julphar",
            barcode = null,
            strength = "500mg",
            form = "أقراص",
            expiryDate = "2028-12-31"
        ),
        Item(
            id = 2,
            tradeName = "أوجمنتين (Augmentin)",
            scientificName = "Amoxicillin + Clavulanic Acid",
            price = 24.0,
            stock = 200,
            company = "GSK",
            barcode = null,
            strength = "1g",
            form = "أقراص",
            expiryDate = "2027-06-30"
        ),
        Item(
            id = 3,
            tradeName = "بروفين (Brufen)",
            scientificName = "Ibuprofen",
            price = 6.0,
            stock = 300,
            company = "Abbott",
            barcode = null,
            strength = "400mg",
            form = "أقراص",
            expiryDate = "2028-09-30"
        ),
        Item(
            id = 4,
            tradeName = "جلوكوفاج (Glucophage)",
            scientificName = "Metformin",
            price = 12.0,
            stock = 150,
            company = "Merck",
            barcode = null,
            strength = "850mg",
            form = "أقراص",
            expiryDate = "2029-01-31"
        ),
        Item(
            id = 5,
            tradeName = "ليبيتور (Lipitor)",
            scientificName = "Atorvastatin",
            price = 45.0,
            stock = 100,
            company = "Pfizer",
            barcode = null,
            strength = "20mg",
            form = "أقراص",
            expiryDate = "2027-11-30"
        ),
        Item(
            id = 6,
            tradeName = "بانتوزول (Pantozol)",
            scientificName = "Pantoprazole",
            price = 28.0,
            stock = 120,
            company = "Takeda",
            barcode = null,
            strength = "40mg",
            form = "أقراص",
            expiryDate = "2028-03-31"
        ),
        Item(
            id = 7,
            tradeName = "فولتارين (Voltaren)",
            scientificName = "Diclofenac Sodium",
            price = 15.0,
            stock = 250,
            company = "Novartis",
            barcode = null,
            strength = "75mg",
            form = "حقن",
            expiryDate = "2028-05-31"
        ),
        Item(
            id = 8,
            tradeName = "زيرتيك (Zyrtec)",
            scientificName = "Cetirizine",
            price = 8.5,
            stock = 350,
            company = "UCB",
            barcode = null,
            strength = "10mg",
            form = "أقراص",
            expiryDate = "2028-10-31"
        )
    )
}
