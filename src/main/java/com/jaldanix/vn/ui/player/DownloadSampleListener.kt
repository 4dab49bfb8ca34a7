/*
 * Drives the download dialog from FileDownloader callbacks. Pending and connected set the status
 * text, progress updates the bar and the megabyte label, and error or completed end the dialog. On
 * completion it fills the bar, sets up an interstitial ad and runs a five-second countdown. When
 * the countdown finishes it shows the ad, registers the file with MediaStore when videoFromSearch
 * is set, reports success and dismisses the dialog. The dialog is reached through
 * activity.dialogDownload, which may be null.
 */
package com.jaldanix.vn.ui.player

import android.app.Activity
import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.CountDownTimer
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.jaldanix.vn.R
import com.jaldanix.vn.model.VideoFromSearch
import com.jaldanix.vn.utils.AdsInAppUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import java.io.File
import java.util.Date

/**
 * Shows the download in the dialog; when done, the file is added to MediaStore titled fileNameSave.
 */
class DownloadSampleListener(private val activity: PlayerActivity, private val tvContent: TextView, private val progressDownload: RoundCornerProgressBar, private val tvProgress: TextView, private val videoFromSearch: VideoFromSearch?, private val path: String, private val fileNameSave: String) : FileDownloadSampleListener() {

    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        tvContent.text = activity.getString(R.string.pending)
    }

    override fun warn(task: BaseDownloadTask) {

    }

    override fun connected(task: BaseDownloadTask?, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {

        tvContent.text = activity.getString(R.string.downloadding_song) + ":\n" + videoFromSearch?.title

    }

    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

        // Max is reset from totalBytes on each callback. The label uses integer division, so
        // 5,767,168 of 10,485,760 bytes shows as 5 / 10MB.
        progressDownload.max = totalBytes.toFloat()
        progressDownload.progress = soFarBytes.toFloat()
        tvProgress.visibility = View.VISIBLE
        tvProgress.text = (soFarBytes / 1024 / 1024).toString() + " / " + (totalBytes / 1024 / 1024).toString() + "MB"

    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        // On failure the error message is shown and the dialog closed; the task is not retried
        // here.
        activity.showMessage(activity.getString(R.string.error))
        activity.dialogDownload?.dismiss()
    }

    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    }

    override fun completed(task: BaseDownloadTask) {

        // Both figures come from the bar's max, which holds the total from the last progress call,
        // because the download is complete.
        tvProgress.text = ((progressDownload.max / 1024 / 1024).toInt()).toString() + " / " + ((progressDownload.max / 1024 / 1024).toInt()).toString() + "MB"
        progressDownload.progress = progressDownload.max.toFloat()

        val fad = AdsInAppUtils.getSharedInstance()
        // The interstitial is set up here, five seconds before onFinish asks to show it.
        fad.setupInterstitialAd(activity)

        object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Remaining time is shown in whole seconds by integer division, so 4,999 ms reads
                // as 4.
                tvContent.text = activity.getString(R.string.downloadding_song_finish_when) + " " + millisUntilFinished / 1000 + " " + activity.getString(R.string.seconds)
            }

            override fun onFinish() {
                AdsInAppUtils.getSharedInstance().showInterstitialAd(DownloadFinishAdCloseListener())
                // MediaStore registration is skipped when videoFromSearch is null, but the success
                // message and dismissal still happen.
                if (videoFromSearch != null) {
                    addSongToMediaStore(activity, path, fileNameSave)
                }
                activity.showMessage(activity.getString(R.string.download_success))
                activity.dialogDownload?.dismiss()
            }
        }.start()
    }

    private fun addSongToMediaStore(activity: Activity, pathOutput: String, fileNameSave: String) {
        // Nothing is inserted if the file is missing. Columns are set by raw name, date_added is
        // stored as a millisecond string, and insert failures are swallowed.
        if (File(pathOutput).exists()) {
            val values = ContentValues()
            values.put("title", fileNameSave)
            values.put("is_music", true)
            values.put("date_added", Date().time.toString())
            values.put("_data", pathOutput)
            val duration = getDuration(File(pathOutput))
            // The duration string from getDuration is parsed to an Integer before it is stored.
            values.put("duration", Integer.valueOf(duration))
            try {
                activity.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
            } catch (e: Exception) {
            }
        }
    }

    // Falls back to ten minutes when the duration can't be read
    private fun getDuration(file: File): String {
        if (file.exists()) {
            val capturedUri = Uri.fromFile(file)
            val path = capturedUri.path
            if (!TextUtils.isEmpty(path)) {
                val mmr = MediaMetadataRetriever()
                val duration: String
                try {
                    mmr.setDataSource(path)
                    duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } catch (e: Exception) {
                    mmr.release()
                    return "600000"
                }
                // The retriever is released on both paths. A release failure after a good read is
                // ignored, so the read duration is still returned.
                try {
                    mmr.release()
                } catch (e: Exception) {
                }
                return duration
            }
        }
        return "600000"
    }
}
