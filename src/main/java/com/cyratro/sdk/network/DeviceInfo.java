/*
 * Build fields are read when the object is made, and the constructor fills the screen size,
 * density and Android id from the context.
 */
package com.cyratro.sdk.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cyratro.sdk.intent.ScreenUtils;

/**
 * The device fields of an ad request; AdRequest sets adId and adIdFlag when it is serialized.
 */
public class DeviceInfo {
    public String vendor = Build.MANUFACTURER;
    public String model = Build.MODEL;
    public String platform = "android";
    public String osVersion = Build.VERSION.RELEASE;
    public int width;
    public int height;
    /**
     * Null when the http.agent system property is not set.
     */
    public String userAgent = System.getProperty("http.agent");
    public String adId;
    public boolean adIdFlag;
    public String deviceId;
    public float density;

    public DeviceInfo(Context context) {
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(context);
        // Pixel sizes follow the current orientation, so width and height swap when the device is
        // turned.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
