/*
 * Checks the start flow and the main screen. FlashActivity starts FlashMainActivity, whose timer
 * opens MainActivity with show_ads when all three permissions are granted, or
 * TedPermissionActivity when they are not. Denying there shows the need_permission toast and
 * closes the splash. The last tests check the main screen's buttons and the double back press that
 * exits. setUp only creates a ServiceHost; no media store is registered.
 */
package com.jaldanix.vn

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import com.gun0912.tedpermission.TedPermissionActivity
import com.jaldanix.vn.AppHost.advance
import com.jaldanix.vn.AppHost.app
import com.jaldanix.vn.AppHost.launch
import com.jaldanix.vn.AppHost.nextStarted
import com.jaldanix.vn.ui.main.LibraryActivity
import com.jaldanix.vn.ui.main.MainActivity
import com.jaldanix.vn.ui.plash.FlashActivity
import com.jaldanix.vn.ui.plash.FlashMainActivity
import com.jaldanix.vn.ui.search.SearchActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

/** The start and the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * All three are granted together, or denied together in the denial test.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)

    @Before
    fun setUp() {
        AppHost.ServiceHost()
    }

    /** The launcher opens the splash; after its timer the splash closes. */
    private fun runSplash(): FlashMainActivity {
        launch(FlashActivity::class.java)
        val splash = nextStarted()!!
        assertEquals(FlashMainActivity::class.java.name, splash.component!!.className)
        val flashMain = launch(FlashMainActivity::class.java, splash)
        // Still open at 2900 ms; after 200 ms more, 3100 ms in all, the splash has acted.
        advance(2900)
        assertFalse(flashMain.isFinishing)
        advance(200)
        return flashMain
    }

    @Test
    fun grantedPermissionsOpenMainWithAds() {
        // Granted before the splash runs, so it goes straight to the main screen.
        shadowOf(app).grantPermissions(*permissions)
        val flashMain = runSplash()
        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("show_ads", false))
        assertTrue(flashMain.isFinishing)
        launch(MainActivity::class.java, main)
    }

    @Test
    fun deniedPermissionsShowNeedPermissionAndClose() {
        val flashMain = runSplash()
        val request = nextStarted()!!
        assertEquals(TedPermissionActivity::class.java.name, request.component!!.className)
        // Runs the permission screen with the splash's intent and reports all three permissions as
        // denied.
        val ask = Robolectric.buildActivity(TedPermissionActivity::class.java, request).setup().get()
        ask.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST, permissions,
            IntArray(3) { PackageManager.PERMISSION_DENIED })
        advance(100)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        advance(100)
        assertEquals(app.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast())
        assertTrue(flashMain.isFinishing)
        // The splash finishes without starting any other screen.
        assertEquals(null, nextStarted()?.component)
    }

    @Test
    fun mainScreenButtonsOpenTheirScreens() {
        // A browser answers web addresses; no store app answers market:// ones.
        shadowOf(app).checkActivities(true)
        // Adds a browser that resolves VIEW intents for both web addresses; with
        // checkActivities(true), starting an intent nothing resolves would fail.
        for (url in listOf("https://play.google.com/store/apps/details?id=" + app.packageName,
                app.getString(R.string.url_network_developer_market))) {
            val info = ResolveInfo()
            info.activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), info)
        }
        val main = launch(MainActivity::class.java)
        main.findViewById<Button>(R.id.btnSearchOnline).performClick()
        assertEquals(SearchActivity::class.java.name, nextStarted()!!.component!!.className)
        main.findViewById<Button>(R.id.btnLibrary).performClick()
        assertEquals(LibraryActivity::class.java.name, nextStarted()!!.component!!.className)
        // No store app answers here, so both go to the web addresses.
        main.findViewById<Button>(R.id.btnRating).performClick()
        // Rating opens url_head_market_detail followed by the package name, and more apps opens
        // url_network_developer_market.
        assertEquals(Uri.parse(app.getString(R.string.url_head_market_detail) + app.packageName), nextStarted()!!.data)
        main.findViewById<Button>(R.id.btnMoreApp).performClick()
        assertEquals(Uri.parse(app.getString(R.string.url_network_developer_market)), nextStarted()!!.data)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = launch(MainActivity::class.java)
        // The first back press only shows the double_press_to_exit toast; a second one right after
        // finishes the screen.
        main.onBackPressed()
        assertEquals(app.getString(R.string.double_press_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
