package com.jaldanix.tiktokdownloadvideo.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jaldanix.vn.service.MusicPlayerService

/**
 * Base of the app's screens: the shared service binding, service actions, messages and window
 * helpers.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The screens draw behind the system bars, so the view keeps clear of the navigation bar with
     * a bottom margin of its height.
     */
    fun marginNavigationBar(view: View) {
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.bottomMargin = if (id > 0) resources.getDimensionPixelSize(id) else 0
        view.layoutParams = params
    }

    fun bindService(connection: ServiceConnection) {
        bindService(Intent(this, MusicPlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    fun unbindServicePlayMusic(bound: Boolean, connection: ServiceConnection) {
        if (bound) {
            unbindService(connection)
        }
    }

    fun startActionService(action: String) {
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.action = action
        startService(intent)
    }

    fun showMessage(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
