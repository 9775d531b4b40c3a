/*
 * Holds the process-wide product list that ProductConfig lookups search.
 */
package com.belderix.bta

import com.belderix.bta.data.find.MxProduct

object ApplicationHelper {
    /** The products the own server supports, loaded by MXIlopHelper.downloadMxProduct. */
    @JvmField
    val globalProductList: MutableList<MxProduct> = ArrayList()
}
