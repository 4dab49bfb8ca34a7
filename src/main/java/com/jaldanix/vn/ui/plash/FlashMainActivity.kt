/*
 * Splash screen that waits three seconds after each resume, then checks the storage and
 * record-audio permissions. If all three are already held, it opens MainActivity with show_ads set
 * to true. Otherwise it asks for them through TedPermission, opening MainActivity on approval or
 * showing a toast and closing on denial. The countdown is cancelled in onPause, so leaving early
 * stops the flow, and coming back starts a new three-second wait. Each path that leaves this
 * screen calls finish, so it is never kept behind MainActivity.
 */
package com.jaldanix.vn.ui.plash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jaldanix.vn.R
import com.jaldanix.vn.ui.main.MainActivity
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission

class FlashMainActivity : AppCompatActivity() {
    //================================================================================
    //Properties & Variables
    //================================================================================

    private var timer :CountDownTimer? = null


    //================================================================================
    // Override Method
    //================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash_main)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

    }

    override fun onPause() {
        super.onPause()
        // The timer is still null before the first onResume, which the safe call allows for;
        // cancelling stops onFinish from opening screens or permission dialogs while this screen
        // is in the background.
        timer?.apply {
            cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        //set up timer for checkPermission
        timer = object : CountDownTimer(3000, 1000) {
            // Ticks do nothing; only the end of the 3000 ms countdown matters.
            override fun onTick(millisUntilFinished: Long) {
            }

            // initPermission returns null when it has already opened MainActivity, so the request
            // block below runs only when some permission is missing.
            override fun onFinish() {
                //checkPermission
                initPermission()?.apply {
                    // setup Permission Listener
                    /*In case the permission is denied, a toast will be thrown
                      and the application will be turned off*/
                    val permissionListener = object : PermissionListener {

                        // Starts MainActivity the same way as the already-granted path in
                        // initPermission, so both routes give the same first entry.
                        override fun onPermissionGranted() {
                            startActivity(
                                Intent(
                                    this@FlashMainActivity,
                                    MainActivity::class.java
                                ).putExtra("show_ads",true)
                            )
                            finish()
                        }

                        // Denial ends the screen after the toast, so the app goes no further
                        // without all three permissions.
                        override fun onPermissionDenied(deniedPermissions: MutableList<String>) {
                            Toast.makeText(
                                this@FlashMainActivity,
                                getString(R.string.need_permission),
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }
                    // request from user requires permission settings
                    TedPermission.create()
                        .apply {
                            setPermissionListener(permissionListener)
                            setDeniedMessage(resources.getString(R.string.need_permission))
                            // The same three permissions checked in initPermission are requested
                            // here, so an approval matches that check.
                            setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO)
                        }
                        .check()

                }
            }
        }.start()


    }

    /*
        implementation init Permission

    */
    private fun initPermission(): FlashMainActivity?{
        // only go on directly when every permission is already granted
        if (ContextCompat.checkSelfPermission(this@FlashMainActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
            && ContextCompat.checkSelfPermission(this@FlashMainActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
            && ContextCompat.checkSelfPermission(this@FlashMainActivity,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED) {
            // checkSelfPermission returns only GRANTED or DENIED, so testing for not DENIED on all
            // three means every permission is already granted.
            startActivity(
                Intent(
                    this@FlashMainActivity,
                    MainActivity::class.java
                ).putExtra("show_ads",true)
            )
            finish()
            // Null tells the caller that MainActivity has already been started, so its apply block
            // is skipped.
            return null
        }
       // Returning the activity lets the caller's ?.apply go ahead with the permission request.
       return this
    }
}
