package com.jaldanix.chiasenhac.net

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The app's one Volley request queue, made on the application context.
 */
class VolleySingleton private constructor(context: Context) {

    val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    companion object {
        private var instance: VolleySingleton? = null

        @Synchronized
        fun getInstance(context: Context): VolleySingleton? {
            if (instance == null) {
                instance = VolleySingleton(context)
            }
            return instance
        }
    }
}
