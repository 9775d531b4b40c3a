/*
 * Reads the country list from a bundled JSON asset with Gson and keeps the user's choice in the
 * "ilop_sp" preferences file. The dial code and domain are written in one edit and the site in
 * another, and selectCountryCode reads the code back.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belderix.bta.bean.CountryBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The countries the app serves (assets/country.json) and the one the user picked, kept in
 * "ilop_sp" ("codeSelected" is also read by the share page).
 */
public class CountryUtils {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
    }

    /** The picked dial code, "" before a country is picked. */
    public static String selectCountryCode(Context context) {
        return sp(context).getString("codeSelected", "");
    }

    public static void saveSelectCountryCode(Context context, String code, String domain) {
        // A single edit with apply changes code and domain together in memory at once, while the
        // disk write happens later without blocking the caller.
        sp(context).edit().putString("codeSelected", code).putString("domainSelected", domain).apply();
    }

    public static void saveSelectSiteCode(Context context, String site) {
        sp(context).edit().putString("siteSelected", site).apply();
    }

    public static List<CountryBean> GetCountryBeanList(Context context) {
        // try-with-resources closes the reader, and the asset stream under it, on success and on
        // error alike.
        try (Reader reader = new InputStreamReader(context.getAssets().open("country.json"), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<CountryBean>>() {
            }.getType());
        } catch (IOException e) {
            // The IOException is rethrown unchecked with the asset path as its message, so callers
            // need no catch, but a missing asset crashes them.
            throw new IllegalStateException("assets/country.json", e);
        }
    }
}
