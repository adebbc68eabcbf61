/*
 * Formats a date with a SimpleDateFormat pattern in the default locale and time zone; the date is
 * the creation time unless setDate replaced it.
 */
package br.com.cylazo.helpers

import java.text.SimpleDateFormat
import java.util.Date

class DateFormatHelper {
    private var date = Date()

    fun setDate(date: Date) {
        this.date = date
    }

    fun getFromFormat(pattern: String): String = SimpleDateFormat(pattern).format(date)
}
