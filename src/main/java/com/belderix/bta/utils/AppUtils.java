/*
 * Text helpers: stringFilter2 strips every UTF-16 surrogate, stringFilter3 keeps only the
 * characters inside its regex range, and getPackageName reads the context's package.
 */
package com.belderix.bta.utils;

import android.content.Context;

public class AppUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Feedback text: drops characters outside the Basic Multilingual Plane (emoji). */
    public static String stringFilter2(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Both halves of a pair are surrogates, so "a", a pair and "b" (length 4) give "ab"; a
            // lone surrogate is dropped too.
            if (!Character.isSurrogate(c)) sb.append(c);
        }
        return sb.toString();
    }

    /** Password text: keeps printable ASCII without spaces. */
    public static String stringFilter3(String str) {
        // For example "a b\tc" becomes "abc".
        return str.replaceAll("[^\\x21-\\x7E]", "");
    }
}
