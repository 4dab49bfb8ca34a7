/*
 * Wraps one mutable stop flag in a data class compared by that flag.
 */
package com.jaldanix.vn.bus

data class StopService(var isStop: Boolean)
