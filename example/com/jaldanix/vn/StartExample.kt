package com.jaldanix.vn

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaldanix.vn.AppHost.app
import com.jaldanix.vn.ui.main.MainActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: Robolectric as the phone. A user grants the three permissions, the
 * launcher starts, the splash timer runs, and each screen reached is printed until MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        AppHost.useStandIn()
        println("stand-in server: ${AppHost.server.siteUrl}, songs in ${AppHost.songsDir}")
        AppHost.ServiceHost()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        while (true) {
            println("screen: ${activity.javaClass.simpleName} ${texts(activity.window.decorView)}")
            if (activity is MainActivity) break
            AppHost.advance(3000)
            val next = AppHost.nextStarted() ?: error("${activity.javaClass.simpleName} started nothing")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
