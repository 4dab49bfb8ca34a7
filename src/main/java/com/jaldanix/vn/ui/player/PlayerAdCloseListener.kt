/*
 * Ad close callback that ignores both close and failure.
 */
package com.jaldanix.vn.ui.player

import com.jaldanix.vn.utils.AdsInAppUtils

class PlayerAdCloseListener : AdsInAppUtils.AdCloseListener {
    override fun onAdClose() {

    }

    override fun onAdFailed() {

    }
}
