package com.belderix.bta.page.message.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the message lists, from ms timestamps (as numbers or text): a day's title and a
 * message's time.
 */
public class DateUtils {
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);

    public boolean isTheSameDay(String ms1, String ms2) {
        return isTheSameDay2(Long.parseLong(ms1), Long.parseLong(ms2));
    }

    public String covertDate2TitleDate(String ms) {
        return covertDateTitleDate(Long.parseLong(ms));
    }

    public String covertDate2fotterDate(String ms) {
        return covertDateFotterDate(Long.parseLong(ms));
    }

    public boolean isTheSameDay2(long ms1, long ms2) {
        return covertDateTitleDate(ms1).equals(covertDateTitleDate(ms2));
    }

    public String covertDateTitleDate(long ms) {
        return day.format(new Date(ms));
    }

    public String covertDateFotterDate(long ms) {
        return time.format(new Date(ms));
    }
}
