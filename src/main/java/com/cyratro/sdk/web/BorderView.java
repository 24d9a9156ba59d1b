/*
 * Gives JavaScript in a transparent web layer the geometry it needs to draw around a banner. The
 * constructor registers the view itself, the close view and the banner view as JavaScript objects.
 * getInfo reports banner and screen sizes plus the offsets that centre the banner, all converted
 * from pixels to density-independent units using the density field inherited from
 * ResizableWebView.
 */
package com.cyratro.sdk.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cyratro.sdk.core.AdTypes;
import com.cyratro.sdk.intent.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transparent WebView around a banner, exposing itself, the close view and the
 * banner view to JavaScript
 */
public final class BorderView extends ResizableWebView {
    private final float bannerWidth;
    private final float bannerHeight;
    private final AdTypes.AdFormat bannerType;

    @SuppressLint("JavascriptInterface")
    public BorderView(final Context context, View close, View banner, int bannerWidth, int bannerHeight, AdTypes.AdFormat bannerType) {
        super(context, bannerWidth, bannerHeight);

        this.bannerWidth = bannerWidth;
        this.bannerHeight = bannerHeight;
        this.bannerType = bannerType;

        setBackgroundColor(Color.TRANSPARENT);

        // Under "Border", scripts reach getRatio and getInfo here, plus setSize, setPosition and
        // repaint inherited from ResizableWebView.
        addJavascriptInterface(this, "Border");
        addJavascriptInterface(close, "Close");
        addJavascriptInterface(banner, "Banner");
    }

    /**
     * Disables overscroll.
     */
    @Override
    protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                         int scrollY, int scrollRangeX, int scrollRangeY,
                                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // block overscroll
        return false;
    }

    // retrieve density when needed
    @JavascriptInterface
    public final float getRatio() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    // get some information from screen
    @JavascriptInterface
    public final String getInfo() throws JSONException {

        // read some information from screen
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(getContext());
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float ratio = getContext().getResources().getDisplayMetrics().density;

        // build a JSONObject
        JSONObject result = new JSONObject();
        result.put("bannerType", bannerType);
        result.put("bannerWidth", bannerWidth / density);
        result.put("bannerHeight", bannerHeight / density);

        result.put("screenWidth", width / density);
        result.put("screenHeight", height / density);
        // These are the offsets of a centred banner: on a 1080 by 1920 pixel screen at density 2
        // with a 640 by 100 banner, top is (1920 - 100) / 2 / 2 = 455 and left is (1080 - 640) / 2
        // / 2 = 110.
        result.put("top", ((height - bannerHeight) / 2f) / density);
        result.put("left", ((width - bannerWidth) / 2f) / density);

        // Unlike the other fields, the density itself is sent unscaled.
        result.put("ratio", ratio);
        return result.toString();
    }
}
