/*
 * Plain bean for one device of the query reply. A JSON parser fills it through the setters, so
 * each string stays null when the reply lacks it, and no getter derives or checks anything. The
 * selected flag sits beside the reply fields.
 */
package com.belderix.bta.page.share.pojo;

/**
 * A device row of /living/device/query.
 */
public class ShareDevice {
    private String iotId;
    private String productKey;
    private String productName;
    private String nickName;
    private String productImage;
    private String categoryImage;
    private String description;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
