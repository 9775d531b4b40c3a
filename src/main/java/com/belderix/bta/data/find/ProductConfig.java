/*
 * A linear search of the shared list. While the list is empty every lookup returns null, and among
 * duplicate keys the first wins.
 */
package com.belderix.bta.data.find;

import com.belderix.bta.ApplicationHelper;

public class ProductConfig {
    /** The product with this key among the supported ones, or null. */
    public static MxProduct getMxProductByProductKey(String productKey) {
        for (MxProduct product : ApplicationHelper.globalProductList) {
            if (product.getProduct_key().equals(productKey)) return product;
        }
        return null;
    }
}
