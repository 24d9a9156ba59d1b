package com.cyratro.sdk.core.banner

import android.app.Activity
import android.view.ViewGroup

/**
 * What AdActivity shows: it takes the view of attach, then calls onShow, and close when it ends.
 */
interface ActivityPresenter {
    fun attach(activity: Activity): ViewGroup? = createContainer(activity)
    fun onShow() {}
    fun close() {}
    fun onHide() {}
    fun onLoad() {}
    fun onDismiss() {}
    fun onResume() {}
    fun onPause() {}
    fun closePresenter() {}
    fun onCreate() {}
    fun onStart() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onBackPressed() {}
    fun onUserLeaveHint() {}
    fun createContainer(activity: Activity): ViewGroup? = null
}
