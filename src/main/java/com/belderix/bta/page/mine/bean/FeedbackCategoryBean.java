/*
 * Holds a product key and name; equality and hash code use only the key, so in a HashSet two beans
 * with one key but different names count once.
 */
package com.belderix.bta.page.mine.bean;

import java.util.Objects;

/**
 * A bound device's product as a help/feedback category; two are the same when the product is.
 */
public class FeedbackCategoryBean {
    private String productKey;
    private String productName;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans with null keys are equal, since Objects.equals treats two nulls as equal.
        return o instanceof FeedbackCategoryBean && Objects.equals(productKey, ((FeedbackCategoryBean) o).productKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productKey);
    }
}
