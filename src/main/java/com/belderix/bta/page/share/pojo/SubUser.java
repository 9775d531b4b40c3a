/*
 * Plain bean filled by a JSON parser through its setters; ShareSubUserBusiness builds a list of
 * these with JSON.parseArray from the reply's data array. Every field stays null when the reply
 * lacks it.
 */
package com.belderix.bta.page.share.pojo;

/**
 * An account a device is shared with, a row of /uc/listBindingByDev.
 */
public class SubUser {
    private String iotId;
    private String identityId;
    private String identityAlias;
    private String gmtModified;
    private String description;

    /**
     * Spelled getIotID with a capital D, while the setter is setIotId; callers must use this
     * spelling.
     */
    public String getIotID() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    /**
     * In the same way, getIdentityID pairs with setIdentityId.
     */
    public String getIdentityID() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
