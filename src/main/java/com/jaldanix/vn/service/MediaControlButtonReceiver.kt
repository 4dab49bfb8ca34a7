package com.jaldanix.vn.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

/**
 * Turns the media keys into the service's actions: play/pause and the headset hook toggle, next,
 * previous and stop.
 */
class MediaControlButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_MEDIA_BUTTON) {
            return
        }
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return
        if (event.action != KeyEvent.ACTION_DOWN) {
            return
        }
        val action = when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> "com.download.vn.action_togle"
            KeyEvent.KEYCODE_MEDIA_NEXT -> "com.download.vn.action_next"
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "com.download.vn.action_prive"
            KeyEvent.KEYCODE_MEDIA_STOP -> "com.download.vn.action_stop"
            else -> return
        }
        val service = Intent(context, MusicPlayerService::class.java)
        service.action = action
        context.startService(service)
    }
}
