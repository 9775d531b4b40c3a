/*
 * Compares dotted versions part by part from the left and returns the first non-zero difference.
 */
package com.belderix.bta.page.device.home.detail.view

/** Firmware versions are dotted numbers ("1.2.10"; other characters are ignored). */
object OTAVersionUtil {
    /** Positive when newVersion is newer than current, 0 when they are the same, else negative. */
    fun compare(current: String, newVersion: String): Int {
        val a = current.split('.')
        val b = newVersion.split('.')
        for (i in 0 until maxOf(a.size, b.size)) {
            // E.g. "1.2.9" against "1.2.10": the first two parts match, then 10 - 9 = 1; a missing
            // part counts as 0, so "1.2" equals "1.2.0".
            val d = number(b.getOrNull(i)) - number(a.getOrNull(i))
            if (d != 0) return d
        }
        return 0
    }

    /**
     * An empty part, or one out of Int range, yields 0.
     */
    private fun number(part: String?) = part?.filter { it.isDigit() }?.toIntOrNull() ?: 0
}
