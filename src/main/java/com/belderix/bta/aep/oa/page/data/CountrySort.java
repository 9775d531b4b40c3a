/*
 * Holds one country of the picker as public fields. getCountryHot copies a row field by field and
 * changes only sortLetters, so the same country can appear both pinned and in its letter section.
 */
package com.belderix.bta.aep.oa.page.data;

/**
 * One row of the country picker.
 */
public class CountrySort {
    public String code;
    public String sortLetters;
    public String displayName;
    public String domain;
    public String site;
    public String englishName;

    /** The row pinned above the letters, under the section "@". */
    public static CountrySort getCountryHot(CountrySort country) {
        CountrySort hot = new CountrySort();
        hot.code = country.code;
        hot.sortLetters = "@";
        hot.displayName = country.displayName;
        hot.domain = country.domain;
        hot.site = country.site;
        hot.englishName = country.englishName;
        return hot;
    }
}
