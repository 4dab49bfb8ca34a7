/*
 * Closes the download dialog, if one is open, when clicked.
 */
package com.jaldanix.vn.ui.player

import android.view.View

class DownloadDialogCancelListener(private val activity: PlayerActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.dialogDownload?.dismiss()
    }
}
