package com.cyratro.sdk.network;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The install fields of an ad request; AdRequest fills installMillis and activate when it is
 * serialized.
 */
public class InstallInfo {
    public Context context;
    public String installMarket;
    public long installMillis;
    public boolean activate;

    @SuppressWarnings("deprecation")
    public InstallInfo(Context context) {
        this.context = context;
        installMarket = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * The host app's first install time, 0 when it can't be read.
     */
    public static long getInstallMillis(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The host app's PackageManager enabled setting.
     */
    public static int getActivationState(Context context) {
        return context.getPackageManager().getApplicationEnabledSetting(context.getPackageName());
    }
}
