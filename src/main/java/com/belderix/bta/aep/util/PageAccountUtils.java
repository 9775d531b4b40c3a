package com.belderix.bta.aep.util;

public class PageAccountUtils {
    /** A plain check of a mail address: name@host.domain, no spaces. */
    public static boolean isEmailSimpleWay(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");
    }
}
