package com.cyratro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyratro.sdk.banner.listener.InlineBannerListener;
import com.cyratro.sdk.banner.listener.InterstitialBannerListener;
import com.cyratro.sdk.banner.listener.VideoBannerListener;
import com.cyratro.sdk.core.config.Ads;
import com.cyratro.sdk.intent.AdIdUtils;
import com.cyratro.sdk.unityproxy.OmeletPluginCallback;
import com.cyratro.sdk.unityproxy.adapters.MediatorAdapterCallback;
import com.cyratro.sdk.web.BorderView;
import com.cyratro.sdk.web.CloseWebView;
import com.cyratro.sdk.web.OverlayWebView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server stand-in (stubs/ad_server.py) once per JVM and does the device's part.
 */
public final class TestSupport {
    private static String baseUrl;

    private TestSupport() {}

    /** Starts the server on a free port and points the SDK at it; returns its base url. */
    public static synchronized String startServer() throws IOException {
        if (baseUrl == null) {
            Process server = new ProcessBuilder("python3", "stubs/ad_server.py", "--port", "0")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            baseUrl = line.substring(line.indexOf("http"));
            System.setProperty("cyratro.server.url", baseUrl);
        }
        return baseUrl;
    }

    /** Runs the action against a server whose every answer has no banners. */
    public static void withAdServerWithoutBanners(Runnable action) throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 14);
            exchange.getResponseBody().write("{\"banners\":[]}".getBytes());
            exchange.close();
        });
        empty.start();
        System.setProperty("cyratro.server.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            action.run();
        } finally {
            System.setProperty("cyratro.server.url", startServer());
            empty.stop(0);
        }
    }

    public static void connectWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Ads.init, waiting for the advertising id. */
    public static void initAds(Context context) {
        Ads.init(context, "test-app");
        await(() -> AdIdUtils.getAdId() != null);
    }

    /** The /track hits the server recorded, in order. */
    public static List<String> hits() throws Exception {
        return getList("hits");
    }

    /** The ad requests the server received, as JSON text. */
    public static List<String> requests() throws Exception {
        return getList("requests");
    }

    private static List<String> getList(String path) throws Exception {
        try (InputStream in = new URL(startServer() + path).openStream()) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i).toString());
            }
            return list;
        }
    }

    /** An app whose activity takes VIEW links of these schemes. */
    public static void addHandler(Context context, String app, String... schemes) throws Exception {
        ComponentName handler = new ComponentName(app, app + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    public static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The border page finishes, then the close and content pages: the border page was loaded at
     * build, and the shadow's success flag acts only on later loads.
     */
    public static void loadPages(ViewGroup frame) {
        shadowOf(child(frame, CloseWebView.class)).performSuccessfulPageLoadClientCallbacks();
        shadowOf(child(frame, OverlayWebView.class)).performSuccessfulPageLoadClientCallbacks();
        BorderView border = child(frame, BorderView.class);
        shadowOf(border).getWebViewClient().onPageFinished(border, null);
    }

    public static String page(ViewGroup frame, Class<? extends WebView> type) {
        return shadowOf(child(frame, type)).getLastLoadDataWithBaseURL().data;
    }

    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Waits for the hit among the server's hits after the first `from`. */
    public static void awaitHit(int from, String hit) {
        await(() -> {
            try {
                List<String> hits = hits();
                return hits.subList(from, hits.size()).contains(hit);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The first view of that class (and text, if given) under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    /** A private field of the owner's class, for the views that the SDK keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Records what a banner listener or a Unity callback hears, e.g. "onLoaded", "onError:noAd". */
    public static class Events implements InterstitialBannerListener, InlineBannerListener,
            VideoBannerListener, OmeletPluginCallback, MediatorAdapterCallback {
        public final List<String> list = new ArrayList<>();

        protected void add(String event) { list.add(event); }

        @Override public void onLoaded() { add("onLoaded"); }
        @Override public void onNoAd() { add("onNoAd"); }
        @Override public void onShown() { add("onShown"); }
        @Override public void onClick() { add("onClick"); }
        @Override public void onClose() { add("onClose"); }
        @Override public void onError(String msg) { add("onError:" + msg); }
    }
}
