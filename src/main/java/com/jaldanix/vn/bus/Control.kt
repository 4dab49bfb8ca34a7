/*
 * Holds one mutable action string, with data-class equality, hashing and copy.
 */
package com.jaldanix.vn.bus

data class Control(var action: String)
