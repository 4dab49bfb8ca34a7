/*
 * Pairs a mutable success flag with a URL string, compared as data-class values.
 */
package com.jaldanix.vn.bus

data class PareSongDone(var isSuccess: Boolean, var url: String)
