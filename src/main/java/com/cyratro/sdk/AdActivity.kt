package com.cyratro.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyratro.sdk.core.banner.ActivityPresenter
import com.cyratro.sdk.core.banner.ObjectBinder

/**
 * Shows the presenter handed over by InterstitialBanner through a binder extra.
 */
class AdActivity : Activity() {
    private var presenter: ActivityPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val extras = intent.getBundleExtra("bundle_object")
            // A missing bundle or binder, or a value of another type, throws here and lands in the
            // catch.
            val b = extras?.getBinder("binder_object") as ObjectBinder

            presenter = b.value as ActivityPresenter
        } catch (e: Exception) {
            finish()
            return
        }

        setContentView(presenter!!.createView(this))
        presenter!!.start()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Presenter is null when onCreate finished early.
        if (presenter != null) {
            presenter!!.release()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onBackPressed() {
        finish()
    }
}
