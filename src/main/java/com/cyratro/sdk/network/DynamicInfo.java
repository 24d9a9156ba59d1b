/*
 * Builds a new JSON object on each toJson call, so every request carries the values read at that
 * moment.
 */
package com.cyratro.sdk.network;

import android.content.Context;

import com.cyratro.sdk.intent.ConnectivityHelper;
import com.cyratro.sdk.intent.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What changes between requests: network type, orientation and the impression count.
 */
public class DynamicInfo {
    private final Context context;

    public DynamicInfo(Context context) {
        this.context = context;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // -1 when there is no active network.
        json.put("networkType", ConnectivityHelper.getNetworkType(context));
        json.put("orientation", ScreenUtils.getOrientation(context));
        // The count kept by ImpressionCounter, or 0 if none has been stored yet.
        json.put("impressions", ImpressionCounter.getCount(context));
        return json;
    }
}
