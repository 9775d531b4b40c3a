/*
 * One process-wide instance maps product keys, null included, to DistributionData. Adding under an
 * existing key replaces the earlier data, and an unknown key gives null.
 */
package com.belderix.bta.data.find

/** The provisioning data of the products being added, by product key, for the provisioning pages. */
class ProductInfoModel private constructor() {
    private val infos = HashMap<String?, DistributionData>()

    fun addProductInfo(productKey: String?, data: DistributionData) {
        infos[productKey] = data
    }

    fun getProductInfo(productKey: String?): DistributionData? = infos[productKey]

    companion object {
        private val INSTANCE = ProductInfoModel()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
