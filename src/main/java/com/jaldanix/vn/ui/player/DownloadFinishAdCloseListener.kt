/*
 * Ad close callback that does nothing on either close or failure.
 */
package com.jaldanix.vn.ui.player

import com.jaldanix.vn.utils.AdsInAppUtils

class DownloadFinishAdCloseListener : AdsInAppUtils.AdCloseListener {
    override fun onAdClose() {

    }

    override fun onAdFailed() {

    }
}
