/*
 * Formats timestamps for display. A new formatter on each call avoids sharing SimpleDateFormat,
 * which is not thread-safe, and it uses the device time zone.
 */
package belderix.sdk.ilop.belderix_component.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /** A time in ms as date and minute, e.g. 2024-05-01 09:30. */
    fun getTimes(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
}
