/*
 * Keeps product JSON in the mx_config file, apart from the user settings, so MXPreference.clearAll
 * at logout leaves it intact.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.content.Context
import android.content.SharedPreferences
import com.aliyun.iot.aep.sdk.framework.AApplication

/**
 * Product info kept across starts: the JSON of each product's provisioning data, by product id.
 */
object MxConfigPreference {
    private val sp: SharedPreferences
        get() = AApplication.getInstance().getSharedPreferences("mx_config", Context.MODE_PRIVATE)

    /**
     * The key is product_ followed by the id; a null id is written as product_null.
     */
    fun setProductInfoByProductId(productId: String?, json: String) = sp.edit().putString("product_$productId", json).apply()

    fun getProductInfoByProductId(productId: String): String? = sp.getString("product_$productId", null)
}
