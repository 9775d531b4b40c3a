/*
 * Pairs API paths with their API versions for listing share bindings and unbinding by manager.
 */
package com.belderix.bta.page.share;

public class ShareRequestUrl {

    public static final String SHARE_GET_LIST_BY_DEV = "/uc/listBindingByDev";
    public static final String SHARE_GET_LIST_BY_DEV_VERSION = "1.0.2";

    public static final String UNBIND_BY_MANAGER = "/uc/unbindByManager";
    public static final String UNBIND_BY_MANAGER_VERSION = "1.0.2";

}
