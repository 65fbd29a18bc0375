/*
 * Converts epoch milliseconds to a Date and formats it to the minute. A new SimpleDateFormat is
 * built on each call.
 */
package format

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    fun toDate(time: Long): Date = Date(time)

    /** "yyyy-MM-dd HH:mm" in the default locale. */
    fun format(date: Date): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date)
}
