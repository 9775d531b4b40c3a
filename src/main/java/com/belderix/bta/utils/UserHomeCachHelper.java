/*
 * Reads the current home id from MXPreference and keeps no storage of its own.
 */
package com.belderix.bta.utils;

import belderix.sdk.ilop.belderix_component.utils.MXPreference;

/**
 * The home the user has chosen.
 */
public class UserHomeCachHelper {
    public static String userSelectHomeId() {
        return MXPreference.INSTANCE.getCurrentHomeId();
    }
}
