/*
 * Holds the SDK's process-wide state: the app id, a list of banners waiting to load, and one
 * activity lifecycle listener. init stores the id and starts AdIdUtils; when its listener reports
 * either success or failure, every registered banner is loaded. init also registers the lifecycle
 * listener on the Application. That listener tracks started and stopped activities and sends a
 * local OnPresenterInterrupt broadcast once none is started. Loading runs over the banner list as
 * it stands when the AdIdUtils callback fires, so banners need to be registered before then.
 */
package com.cyratro.sdk.core.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.banner.VideoBanner;
import com.cyratro.sdk.core.broadcast.BannerEvent;
import com.cyratro.sdk.core.broadcast.BroadcastIds;
import com.cyratro.sdk.core.broadcast.LocalBroadcaster;
import com.cyratro.sdk.intent.AdIdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ads {

    /**
     * Public keys
     */
    public static final String EXTRA_BINDER_OBJECT = "binder_object";
    public static final String EXTRA_BUNDLE_OBJECT = "bundle_object";
    public static final String EXTRA_VAST_CONTENT = "vast_content";
    public static final String EXTRA_BANNER_DATA = "banner_data";
    public static final String EXTRA_BANNER_CLOSE = "banner_close";

    public static final String EXTRA_APP_ORIENTATION = "app_orientation";

    public static final String EXTRA_BROADCAST_ID = "broadcast_id";


    private static volatile boolean initialized = false;
    private static volatile String appId = null;

    private static final List<Object> banners = new ArrayList<>();

    /**
     * One static instance is shared by every init call, which lets reattachCallbacks remove it and
     * add it again so it is never registered twice.
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks(){

        private static final String STATUS_STARTED = "status_started";
        private static final String STATUS_STOPPED = "status_stopped";
        // Maps each activity class name to its last start or stop status. Because it is keyed by
        // class name, two live instances of one activity class share one entry and the later event
        // wins.
        Map<String,String> activityStatuses = new HashMap<>();

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public final void onActivityStarted(Activity activity) {
            activityStatuses.put(activity.getClass().getName(),STATUS_STARTED);
        }

        @Override
        public final void onActivityResumed(Activity activity) {}

        @Override
        public final void onActivityPaused(Activity activity) {}

        @Override
        public final void onActivityStopped(Activity activity) {
            activityStatuses.put(activity.getClass().getName(),STATUS_STOPPED);
            // Only interrupt the presenter once no activity is started any more
            for(String key : activityStatuses.keySet()) {
                if(activityStatuses.get(key).equals(STATUS_STARTED)) return;
            }
            // Reached only when every recorded activity is stopped. With A and B started, stopping
            // A returns early because B is still started; stopping B then finds no started entry
            // and falls through to here.
            Context context = activity.getApplicationContext();
            Intent intent = new Intent(BroadcastIds.getEventAction());
            // The event is sent as the enum's toString() value under the "event" extra.
            intent.putExtra("event", BannerEvent.OnPresenterInterrupt.toString());
            LocalBroadcaster.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public final void onActivityDestroyed(Activity activity) {}
    };

    private Ads() {}


    /*
     * SDK initialization.
     */
    public static void init(final Context context, final String appId) {
        // Set before AdIdUtils.init, so getAppId already returns it when banners load from the
        // callback.
        Ads.appId = appId;

        // Both outcomes load the banners, so a failed AdIdUtils init still lets ads load.
        AdIdUtils.init(context.getApplicationContext(), new LoadListener() {

            @Override
            public final void onInitSuccess() {
                Ads.loadBanners();
            }

            @Override
            public final void onInitFailure() {
                Ads.loadBanners();
            }
        });
        reattachCallbacks(context, lifecycleCallbacks);
        Ads.initialized = true;
    }

    /*
     * Registers a banner to be loaded once initialization completes.
     */
    public static void registerBanner(Object banner) {
        Ads.banners.add(banner);
    }

    /**
     * Loads each registered banner by casting it to one of the three known banner types; an object
     * of any other type is skipped without error. Banners stay in the list after loading, so
     * another callback run loads them again.
     */
    private static void loadBanners() {
        for (Object banner : Ads.banners) {
            if (banner instanceof InterstitialBanner) {
                InterstitialBanner b = (InterstitialBanner) banner;
                b.load();
            }
            else if (banner instanceof InlineBanner) {
                InlineBanner b = (InlineBanner) banner;
                b.load();
            }
            else if (banner instanceof VideoBanner) {
                VideoBanner b = (VideoBanner) banner;
                b.load();
            }
        }
    }

    public static String getAppId() {
        return Ads.appId;
    }

    /**
     * Casts the application context to Application, so the context must belong to an app process.
     * Unregistering first means repeated init calls leave exactly one registration, rather than
     * stacked duplicates that would each send the interrupt broadcast.
     */
    private static void reattachCallbacks(Context context, Application.ActivityLifecycleCallbacks lifecycleCallbackListener) {
        Application application = (Application) context.getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbackListener);
        application.registerActivityLifecycleCallbacks(lifecycleCallbackListener);
    }


    /**
     * Callback contract passed to AdIdUtils.init; init handles both methods the same way, by
     * loading the banners.
     */
    public interface LoadListener {

        void onInitSuccess();
        void onInitFailure();
    }

}
