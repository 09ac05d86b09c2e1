/*
 * Stand-in for the uni-app runtime's io.dcloud.uts API, which is not served outside that runtime.
 * The host (here the Robolectric example) hands it the running activity; the plug-ins read it back.
 */
package io.dcloud.uts

import android.app.Activity

object UTSAndroid {
    private var uniActivity: Activity? = null

    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    fun getUniActivity(): Activity? {
        return uniActivity
    }
}
