/*
 * Reads the host app's debuggable flag and its package version name and code once, when
 * constructed; the other fields keep their fixed defaults.
 */
package com.cyratro.sdk.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app and SDK fields of an ad request; AdRequest reads configVersion from preferences.
 */
public class SdkInfo {
    public static final String LIB_NUMBER = "1.0.0";

    public Context context;
    public String versionName;
    public int versionCode;
    public String libNumber = LIB_NUMBER;
    public boolean debug;
    public long configVersion;
    public boolean mraid = true;
    public String sdkBuildType = "release";
    public String sdkEdition = "standard";

    @SuppressWarnings("deprecation")
    public SdkInfo(Context context) {
        this.context = context;
        // True when the FLAG_DEBUGGABLE bit is set in the host app's application flags.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, versionName is null and versionCode stays 0.
            versionName = null;
        }
    }
}
