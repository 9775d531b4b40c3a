/*
 * Returns the given context unchanged when OAUIInitHelper.LANGUAGE is empty. Otherwise it returns
 * a new context built from a copied configuration whose locale is that language and COUNTRY,
 * leaving the base context's configuration untouched.
 */
package com.belderix.bta.aep.oa;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Gives the sign-in pages the language kept in OAUIInitHelper (the system's when none is kept).
 */
public class OALanguageUtils {
    public static Context attachBaseContext(Context base) {
        if (TextUtils.isEmpty(OAUIInitHelper.LANGUAGE)) return base;
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(OAUIInitHelper.LANGUAGE, OAUIInitHelper.COUNTRY));
        return base.createConfigurationContext(config);
    }
}
