package com.jaldanix.vn

import com.jaldanix.vn.utils.AppUtils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The durations the player and the lists show: hours only when there are some. */
class AppUtilsTest {
    @Test
    fun convertDurationLeavesOutZeroHours() {
        assertEquals("00:00", AppUtils.convertDuration(999))
        assertEquals("01:05", AppUtils.convertDuration(65_000))
        assertEquals("01:02:05", AppUtils.convertDuration(3_725_000))
        assertEquals("12:00:00", AppUtils.convertDuration(43_200_000))
    }
}
