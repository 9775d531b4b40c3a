/*
 * getSortLetter turns the null returned for a null or blank name into "#". Leading spaces are
 * trimmed first, so " chad" gives "C".
 */
package com.belderix.bta.aep.oa.page.data;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The index letter of a country name: its first letter A-Z (accents dropped), else "#".
 */
public class GetCountryNameSort {
    /** null when there is no sort key. */
    public String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null || sortKey.trim().isEmpty()) return null;
        String first = Normalizer.normalize(sortKey.trim().substring(0, 1), Normalizer.Form.NFD).substring(0, 1);
        // Locale.ENGLISH makes "i" upper-case to "I" on every device; under a Turkish locale it
        // would become a dotted capital and fall to "#".
        String letter = first.toUpperCase(Locale.ENGLISH);
        return letter.matches("[A-Z]") ? letter : "#";
    }

    public String getSortLetter(String name) {
        String letter = getSortLetterBySortKey(name);
        return letter == null ? "#" : letter;
    }
}
