/*
 * Shows the download dialog layout as a full screen, adding nothing beyond the default activity
 * lifecycle.
 */
package com.jaldanix.vn.ui.test

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.jaldanix.vn.R

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download)
    }
}
