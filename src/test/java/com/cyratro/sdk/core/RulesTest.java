package com.cyratro.sdk.core;

import static com.cyratro.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static com.cyratro.sdk.core.config.PreferenceStore.*;
import static com.cyratro.sdk.intent.IntentLauncher.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.core.AdTypes.AdFormat;
import com.cyratro.sdk.core.banner.ReportingBannerPresenter;
import com.cyratro.sdk.core.broadcast.LocalBroadcaster;
import com.cyratro.sdk.intent.IntentLauncher.OpenMode;
import com.cyratro.sdk.web.OverlayWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void responseMapping() throws Exception {
        // A one-slot array lets the anonymous callback hand back the parsed banners, since a
        // captured local cannot be reassigned.
        BannerData[][] parsed = new BannerData[1][];
        BannerLoadCallback callback = new BannerLoadCallback(app) {
            @Override
            public void onBannersParsed(BannerData[] banners) {
                parsed[0] = banners;
            }
        };
        // A failure is still passed on to onBannersParsed, as an empty array.
        callback.onFailure();
        assertEquals(0, parsed[0].length);
        // The response mixes edge cases. The text 'null' in a field counts as absent, and a plain
        // string entry stands where an object is expected. An unknown bannerType and openType
        // appear, plus an empty object. The decorators hold a number that is skipped and one
        // android_standard entry that is saved.
        callback.onSuccess(new JSONObject("{banners:["
                + "{bannerType:'android_link', openType:'null', title:null, url:'null', html:'null', bundle:'null',"
                + " trackingPixelUrl:['p'], closeUrl:['c']},"
                + "'x', {bannerType:'bogus', openType:'sideways', bundle:'com.example.adv'}, {}],"
                + " decorators:[7, {bannerType:'android_standard', close:'<b>c</b>', border:'<i>b</i>'}]}"));
        BannerData[] banners = parsed[0];

        // Every entry keeps its slot, so the string entry becomes a null at index 1 instead of
        // being dropped.
        assertEquals(4, banners.length);
        assertNull(banners[1]);
        BannerData link = banners[0];
        assertEquals(AdFormat.LINK, link.adFormat);
        // An openType of 'null' maps to External. An unknown one such as sideways gives null, and
        // a missing one on the empty object gives Internal.
        assertEquals(OpenMode.External, link.openMode);
        assertNull(link.clickUrl);
        assertNull(link.url);
        assertNull(link.html);
        // A bundle of 'null' falls back to the app's own package name, while a real bundle is kept
        // as given.
        assertEquals(app.getPackageName(), link.appPackage);
        assertEquals(List.of("p"), link.trackingPixelsUrls);
        assertEquals(List.of("c"), link.closeUrls);
        assertEquals(AdFormat.NONE, banners[2].adFormat);
        assertNull(banners[2].openMode);
        assertEquals("com.example.adv", banners[2].appPackage);
        assertNull(banners[3].adFormat);
        assertEquals(OpenMode.Internal, banners[3].openMode);
        // The decorator entry is stored through BannerSettings and read back by format.
        assertEquals("<b>c</b>", BannerSettings.getCloseValue(app, AdFormat.ANDROID_STANDARD));
        assertEquals("<i>b</i>", BannerSettings.getBorderValue(app, AdFormat.ANDROID_STANDARD));
    }

    @Test
    public void adTypesParseLabels() {
        // Only the exact lowercase label maps to a format. Other case or an unknown label gives
        // NONE, and null or empty gives null.
        assertNull(AdTypes.parse(null));
        assertNull(AdTypes.parse(""));
        assertEquals(AdFormat.SQUARE, AdTypes.parse("android_square"));
        assertEquals(AdFormat.NONE, AdTypes.parse("SQUARE"));
        assertEquals(AdFormat.NONE, AdTypes.parse("ANDROID_ANY"));
    }

    @Test
    public void intentLauncherOpens() throws Exception {
        addHandler(app, "com.example.browser", "http", "https", "market");
        // An internal open of an http link starts no activity, but a market link is started even
        // under Internal mode.
        open(app, OpenMode.Internal, "http://example.com/b", null);
        assertNull(shadowOf(app).getNextStartedActivity());
        open(app, OpenMode.Internal, "market://details?id=x", null);
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
        open(app, OpenMode.External, "http://example.com/a", null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a", view.getDataString());
        // External opens from an application context carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A null mode behaves like External, and modeToString below also prints null as EXTERNAL.
        open(app, null, "http://example.com/c", null);
        assertEquals("http://example.com/c", shadowOf(app).getNextStartedActivity().getDataString());

        // intent:// with no app for it goes to the store page, the query as referrer
        openUrl(app, "intent://scan/?a=1&b=2#Intent;scheme=zxing;package=com.example.scanner;end");
        // The query a=1&b=2 goes through as the referrer, URL-encoded as a%3D1%26b%3D2.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scanner&referrer=a%3D1%26b%3D2",
                shadowOf(app).getNextStartedActivity().getDataString());
        // Once an app handles the zxing scheme, the intent URL is rebuilt as a zxing link with the
        // BROWSABLE category and no longer goes to the store.
        addHandler(app, "com.example.scanner", "zxing");
        openUrl(app, "intent://scan/?a=1#Intent;scheme=zxing;package=com.example.scanner;end");
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals("zxing://scan/?a=1", scan.getDataString());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals("EXTERNAL", modeToString(null));
        assertEquals("INTERNAL", modeToString(OpenMode.Internal));
        assertEquals(OpenMode.Internal, parseMode("INTERNAL"));
        // parseMode ignores case; any other text, including empty, gives null.
        assertEquals(OpenMode.External, parseMode("external"));
        assertNull(parseMode("sideways"));
        assertNull(parseMode(""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bannerDataSurvivesAParcel() throws Exception {
        BannerData data = new BannerData();
        int n = 1;
        // Each public instance field gets a distinct value: a String gets its own name, an int the
        // next number starting at 1, a boolean true, and a List its own name added to it. The List
        // branch relies on the list already existing in a new BannerData.
        for (Field field : BannerData.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (field.getType() == String.class) {
                field.set(data, field.getName());
            } else if (field.getType() == int.class) {
                field.setInt(data, n++);
            } else if (field.getType() == boolean.class) {
                field.setBoolean(data, true);
            } else if (field.getType() == List.class) {
                ((List<String>) field.get(data)).add(field.getName());
            }
        }
        // The enum fields and vast are not covered by the loop, so they are set by hand.
        data.adFormat = AdFormat.SQUARE;
        data.openMode = OpenMode.Internal;
        data.vast = null;
        BannerData copy = parcelled(data);
        for (Field field : BannerData.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // The field name is the assertion message, so a failure names the field the parcel
                // lost.
                assertEquals(field.getName(), field.get(data), field.get(copy));
            }
        }
        // No or an unknown bannerType and openType from the server leave both null.
        data.adFormat = null;
        data.openMode = null;
        // Null enums must also survive the parcel as null.
        copy = parcelled(data);
        assertNull(copy.adFormat);
        assertNull(copy.openMode);
    }

    private static BannerData parcelled(BannerData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The position must go back to zero after writing, or createFromParcel would read from the
        // end of the data.
        parcel.setDataPosition(0);
        return BannerData.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void reportingPresenterSizesTheBannerByContentWidthAndHeight() throws Exception {
        // Decorator settings for ANDROID_STANDARD are saved first, so the presenter has close and
        // border values to build with.
        BannerSettings.saveBannerSettings(app, new JSONObject("{bannerType:'android_standard', close:'c', border:'b'}"));
        BannerData data = new BannerData();
        data.adFormat = AdFormat.ANDROID_STANDARD;
        data.contentWidth = 300;
        data.contentHeight = 50;
        // onPresent is left empty because only createBannerLayout is exercised.
        FrameLayout layout = new ReportingBannerPresenter() {
            @Override
            public void onPresent() {}
        }.createBannerLayout(app, data);
        ViewGroup.LayoutParams params = child(layout, OverlayWebView.class).getLayoutParams();
        // The overlay's layout params must carry contentWidth and contentHeight unchanged, 300 by
        // 50.
        assertEquals(300, params.width);
        assertEquals(50, params.height);
    }

    @Test
    public void preferenceStoreKeepsItsTypes() {
        putPreference(app, "b", true);
        putPreference(app, "s", "x");
        putPreference(app, "f", 1.5f);
        // 1L << 40 is 1099511627776, beyond the int range, so a value cut down to an int would
        // fail the check.
        putPreference(app, "l", 1L << 40);
        putPreference(app, "i", 7);
        putPreference(app, "d", 2.5);
        assertEquals(true, getPreference(app, "b", false));
        assertEquals("x", getPreference(app, "s", ""));
        assertEquals(1.5f, getPreference(app, "f", 0f), 0f);
        assertEquals(1L << 40, (long) getPreference(app, "l", 0L));
        assertEquals(7, (int) getPreference(app, "i", 0));
        // The double 2.5 is not read back; the 0.5 default comes back instead.
        assertEquals(0.5, getPreference(app, "d", 0.5), 0);
        // With a null default the stored "x" is not returned, and the result is null.
        assertNull(getPreference(app, "s", null));
        // An Integer default for a key that holds a String makes the read throw
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> getPreference(app, "s", 0));
        remove(app, "i");
        // After remove the key is absent, so the default 3 comes back.
        assertEquals(3, (int) getPreference(app, "i", 3));
    }

    @Test
    public void localBroadcasterDeliversToMatchingFiltersOnly() {
        List<String> heard = new ArrayList<>();
        BroadcastReceiver a = receiver(heard, "a");
        BroadcastReceiver b = receiver(heard, "b");
        LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(app);
        broadcaster.registerReceiver(a, new IntentFilter("test.A"));
        broadcaster.registerReceiver(b, new IntentFilter("test.B"));

        // sendBroadcast returns true when a filter matches, but delivery waits for the main
        // looper, so nothing is heard before idle.
        assertTrue(broadcaster.sendBroadcast(new Intent("test.A")));
        assertTrue(heard.isEmpty());
        idleMainLooper();
        assertEquals(List.of("a"), heard);

        // A broadcast already queued is not delivered once its receiver is unregistered before the
        // looper runs. A send with no matching receiver returns false.
        broadcaster.sendBroadcast(new Intent("test.A"));
        broadcaster.unregisterReceiver(a);
        idleMainLooper();
        assertFalse(broadcaster.sendBroadcast(new Intent("test.A")));
        idleMainLooper();
        assertEquals(List.of("a"), heard);
        // b is unregistered too, so no receiver from this test stays with the instance that
        // getInstance returns.
        broadcaster.unregisterReceiver(b);
    }

    private static BroadcastReceiver receiver(List<String> heard, String name) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(name);
            }
        };
    }

    @Test
    public void bannersActOnlyInTheirState() throws Exception {
        startServer();
        connectWifi(app);
        initAds(app);
        Events events = new Events();
        InterstitialBanner interstitial = new InterstitialBanner(app);
        interstitial.setListener(events);
        InlineBanner inline = new InlineBanner(app);
        inline.setListener(events);

        // Show before any load is ignored: no activity, no inline child, no event.
        interstitial.show();
        inline.show();
        idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, inline.getChildCount());
        assertTrue(events.list.isEmpty());

        int sent = requests().size();
        // A second load while the first is in flight is ignored, and so is a load after the banner
        // has loaded. Two banners therefore send just two requests in all.
        interstitial.load();
        interstitial.load();
        await(() -> events.list.size() == 1);
        interstitial.load();
        inline.load();
        inline.load();
        await(() -> events.list.size() == 2);
        assertEquals(List.of("onLoaded", "onLoaded"), events.list);
        assertEquals(sent + 2, requests().size());
    }
}
