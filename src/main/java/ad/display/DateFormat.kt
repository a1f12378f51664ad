/*
 * Converts between epoch milliseconds and day-month-year text in the device's default locale,
 * using a full month name for formatDate and parseDate and a short one for formatUpdateDate.
 */
package ad.display

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun formatDate(time: Long?): String {
    val sdf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())

    return try {
        // A null time passes null to format, which throws; the catch turns that into an empty
        // string.
        sdf.format(time?.let { Date(it) })
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun parseDate(date: String?): Long {
    val formatter = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
    return try {
        // Null input becomes an empty string, which fails to parse, so null, unparsable text and a
        // null parse result all give 0.
        formatter.parse(date.orEmpty())?.time ?: 0
    } catch (e: Exception) {
        0
    }
}

fun formatUpdateDate(updateDate: String): String {
    val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    // Date(String) parses the input; parse failures are not caught and propagate to the caller.
    return sdf.format(Date(updateDate))
}
