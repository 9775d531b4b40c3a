/*
 * Reads the first system locale through Resources.getSystem(), so an app-level override is
 * ignored; GetSysLanguage returns that locale's language code.
 */
package com.belderix.bta.utils;

import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {
    public static Locale GetSysLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static String GetSysLanguage() {
        return GetSysLocale().getLanguage();
    }
}
