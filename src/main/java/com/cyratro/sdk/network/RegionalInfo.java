package com.cyratro.sdk.network;

import android.content.Context;

/**
 * The regional fields of an ad request, filled by AdRequest when it is serialized.
 */
public class RegionalInfo {
    public Context context;
    public String country;
    public String locale;
    public String localTime;

    public RegionalInfo(Context context) {
        this.context = context;
    }
}
