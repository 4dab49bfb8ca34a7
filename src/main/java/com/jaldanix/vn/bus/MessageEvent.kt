/*
 * Declares an empty class; with no fields, its instances differ only by identity.
 */
package com.jaldanix.vn.bus

class MessageEvent {
}
