/*
 * Shows a full-screen ad by taking a presenter from the launching intent, attaching the view it
 * returns and telling it that it is shown. A VAST content extra means a new VideoPresenter is
 * built. Otherwise the presenter object arrives inside an ObjectBinder in a nested bundle. The
 * presenter is closed in onDestroy, and a back press or a later intent carrying the close flag
 * finishes the activity.
 */
package com.cyratro.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyratro.sdk.core.BannerData
import com.cyratro.sdk.core.banner.ActivityPresenter
import com.cyratro.sdk.core.banner.ObjectBinder
import com.cyratro.sdk.core.banner.VideoPresenter
import com.cyratro.sdk.core.config.Ads
import com.cyratro.sdk.core.vast.model.VastContent

/**
 * Shows the presenter handed over by InterstitialBanner through a binder extra, or a VideoPresenter
 * built from VideoBanner's vast_content, banner_data and app_orientation extras.
 */
class AdActivity : Activity() {
    /**
     * Stays null when extraction fails, which is why onDestroy checks it before closing.
     */
    private var presenter: ActivityPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The VAST extra is tested first, so an intent carrying both kinds of extras gets the
            // video presenter.
            if (intent.hasExtra(Ads.EXTRA_VAST_CONTENT)) {
                presenter = VideoPresenter(
                    intent.getSerializableExtra(Ads.EXTRA_VAST_CONTENT) as VastContent,
                    intent.getParcelableExtra<BannerData>(Ads.EXTRA_BANNER_DATA),
                    intent.getIntExtra(Ads.EXTRA_APP_ORIENTATION, 0)
                )
            } else {
                val extras = intent.getBundleExtra(Ads.EXTRA_BUNDLE_OBJECT)
                val b = extras?.getBinder(Ads.EXTRA_BINDER_OBJECT) as ObjectBinder

                presenter = b.value as ActivityPresenter
            }
        } catch (e: Exception) {
            // A missing extra or a failed cast, such as a null bundle reaching the ObjectBinder
            // cast, ends the activity before any content view is set.
            finish()
            return
        }

        // attach runs before onShow because the view it returns becomes the activity's content.
        setContentView(presenter!!.attach(this))
        presenter!!.onShow()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // VideoBanner.destroy() closes the showing activity through this extra.
        if (intent?.getBooleanExtra(Ads.EXTRA_BANNER_CLOSE, false) == true) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        if (presenter != null) {
            presenter!!.close()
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
