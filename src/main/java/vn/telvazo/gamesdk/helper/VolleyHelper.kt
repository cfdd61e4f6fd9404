/*
 * Holds the SDK's one Volley RequestQueue, which GoPlaySingleTon creates and starts once.
 */
package vn.telvazo.gamesdk.helper

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import vn.telvazo.gamesdk.core.GoPlaySingleTon
import vn.telvazo.gamesdk.core.GoPlaySingleTonBase

/** The one Volley request queue of the SDK. */
class VolleyHelper private constructor(context: Context) : GoPlaySingleTonBase<Context>() {
    var mRequestQueue: RequestQueue? = null

    companion object : GoPlaySingleTon<VolleyHelper, Context>(::VolleyHelper)

    override fun doInit(arg: Context) {
        /**
         * Built on the application context, so queued requests hold no Activity. The field is null
         * only before doInit, which getInstance always runs first.
         */
        mRequestQueue = Volley.newRequestQueue(arg.applicationContext)
    }
}
