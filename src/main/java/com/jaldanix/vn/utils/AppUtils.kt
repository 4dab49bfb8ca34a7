/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.jaldanix.vn.utils

object AppUtils {
    fun convertDuration(duration: Long): String {
        var seconds = duration / 1000 % 60
        var minutes = duration / 1000 / 60 % 60
        var hours = duration / 1000 / 3600

        val second = if (seconds < 10) "0$seconds" else seconds.toString()
        val minute = if (minutes < 10) "0$minutes" else minutes.toString()
        val hour = if (hours < 10) "0$hours" else hours.toString()

        // For example, 3723500 ms gives 01:02:03 and 65000 ms gives 01:05. Hours are not capped.
        return if (hours == 0L) {
            "$minute:$second"
        } else {
            "$hour:$minute:$second"
        }
    }
}
