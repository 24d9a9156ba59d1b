/*
 * Builds the JSON body of an ad request for one ad spot. The constructor captures the user id, the
 * screen size and helper objects for SDK, device, install, regional and dynamic data. toJson
 * writes the top-level keys, then refreshes several values on those helpers (config version, ad
 * id, install time, activation state, locale and local time) just before writing them. It does
 * this each time it is called, so the helpers are changed as a side effect. Subclasses add keys
 * through writeExtras, which runs last, inside the same top-level object.
 */
package com.cyratro.sdk.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.cyratro.sdk.core.config.Ads;
import com.cyratro.sdk.core.config.PreferenceStore;
import com.cyratro.sdk.intent.AdIdUtils;
import com.cyratro.sdk.intent.DeviceIds;
import com.cyratro.sdk.intent.LocaleUtils;
import com.cyratro.sdk.intent.ScreenUtils;
import com.cyratro.sdk.network.BaseRequest;
import com.cyratro.sdk.network.ClientInfo;
import com.cyratro.sdk.network.DeviceInfo;
import com.cyratro.sdk.network.DynamicInfo;
import com.cyratro.sdk.network.InstallInfo;
import com.cyratro.sdk.network.RegionalInfo;
import com.cyratro.sdk.network.SdkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdRequest extends BaseRequest {

    /**
     * When true, toJson writes an empty "pp" key; the constructor sets it to false.
     */
    private boolean includePp = false;
    private String userId;
    /**
     * Sent as "c"; being private and never reassigned here, it is always 1.
     */
    private int adCount = 1;
    private AdSpot spot;
    /**
     * Read once, when the object is created, and sent as "s".
     */
    private String appId = Ads.getAppId();

    private SdkInfo sdkInfo;

    private ClientInfo clientInfo;

    private DynamicInfo dynamicInfo;

    /**
     * Public and filled from the display metrics in the constructor, so callers may overwrite
     * width and height before toJson sends them as "w" and "h".
     */
    public int width;
    public int height;

    public AdRequest(Context context, AdSpot spot) {
        userId = DeviceIds.getUserId(context);
        includePp = false;
        clientInfo = new ClientInfo(context);
        sdkInfo = new SdkInfo(context);
        dynamicInfo = new DynamicInfo(context);
        this.spot = spot;
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(context);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    @Override
    public final void toJson(JSONStringer json) throws JSONException {
        json.object();

        json.key("type").value("b/request");

        json.key("w").value(width);
        json.key("h").value(height);
        // The spot value is whatever the spot's toString() returns.
        json.key("spot").value(spot.toString());
        json.key("c").value(adCount);
        json.key("uid").value(userId);
        json.key("s").value(appId);

        if (includePp) {
            json.key("pp").value("");
        }

        // Unlike "client" and "info", this value comes straight from the helper's own toJson.
        json.key("dynamic_info").value(dynamicInfo.toJson());

        // SDK / client description, sent as a nested JSON string
        JSONStringer clientKey = json.key("client");
        // key() returns the same stringer, so clientKey is json with "client" left pending;
        // nothing else is written to json until value() at the end supplies it.
        SdkInfo sdk = sdkInfo;
        JSONStringer client = new JSONStringer();
        // Without a context the config version keeps whatever value the SdkInfo already held; with
        // one, a missing preference reads as 0.
        if (sdk.context != null) {
            sdk.configVersion = PreferenceStore.getPreference(sdk.context, "configVersion", 0L).longValue();
        }
        client.object();
        client.key("versionName").value(sdk.versionName);
        client.key("versionCode").value(sdk.versionCode);
        client.key("libNumber").value(sdk.libNumber);
        client.key("debug").value(sdk.debug);
        // Sent as a string, so a stored 42 becomes "42" rather than a number.
        client.key("configVersion").value(String.valueOf(sdk.configVersion));
        client.key("mraid").value(sdk.mraid);
        client.key("sdkBuildType").value(sdk.sdkBuildType);
        client.key("packageName").value(sdk.context.getPackageName());
        client.key("sdkEdition").value(sdk.sdkEdition);
        client.endObject();
        clientKey.value(client.toString());

        // Device, install and regional information, sent as a nested JSON string
        JSONStringer infoKey = json.key("info");
        ClientInfo info = clientInfo;
        JSONStringer infoJson = new JSONStringer();
        infoJson.object();

        infoJson.key("device");
        DeviceInfo device = info.deviceInfo;
        // The ad id and its flag are fetched again on every serialization, so the device info
        // always carries the current values.
        device.adId = AdIdUtils.getAdId();
        device.adIdFlag = AdIdUtils.getAdIdFlag();
        infoJson.object();
        infoJson.key("vendor").value(device.vendor);
        infoJson.key("model").value(device.model);
        infoJson.key("platform").value(device.platform);
        infoJson.key("osVersion").value(device.osVersion);
        infoJson.key("width").value(device.width);
        infoJson.key("height").value(device.height);
        infoJson.key("userAgent").value(device.userAgent);
        infoJson.key("adId").value(device.adId);
        infoJson.key("adIdFlag").value(device.adIdFlag);
        // The device id is added only as a fallback: a null or "" ad id sends "deviceId", any
        // non-empty ad id leaves it out.
        if (device.adId == null || device.adId.isEmpty()) {
            infoJson.key("deviceId").value(device.deviceId);
        }
        infoJson.key("density").value(device.density);
        infoJson.endObject();

        infoJson.key("install");
        InstallInfo install = info.installInfo;
        install.installMillis = InstallInfo.getInstallMillis(install.context);
        // Reset first so a true left over from an earlier call cannot survive; only activation
        // states 0 and 1 count as activated.
        install.activate = false;
        int activationState = InstallInfo.getActivationState(install.context);
        if (activationState == 0 || activationState == 1) {
            install.activate = true;
        }
        infoJson.object();
        infoJson.key("installMarket").value(install.installMarket);
        infoJson.key("installMillis").value(install.installMillis);
        infoJson.key("activate").value(install.activate);
        infoJson.endObject();

        infoJson.key("regional");
        RegionalInfo regional = info.regionalInfo;
        Configuration configuration = regional.context.getResources().getConfiguration();
        regional.country = configuration.locale.getCountry();
        regional.locale = configuration.locale.toString();
        // Locale.US keeps the digits ASCII whatever the device language; ZZ prints the offset as,
        // for example, +0200.
        regional.localTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US).format(new Date());
        infoJson.object();
        infoJson.key("country").value(regional.country);
        infoJson.key("locale").value(regional.locale);
        infoJson.key("localTime").value(regional.localTime);
        // These two come from LocaleUtils rather than the configuration locale used for country
        // and locale above.
        infoJson.key("lang").value(LocaleUtils.getLocale(regional.context).getLanguage());
        infoJson.key("displayLang").value(LocaleUtils.getLocale(regional.context).getDisplayLanguage());
        infoJson.endObject();

        infoJson.endObject();
        infoKey.value(infoJson.toString());

        // Runs after every base key and before endObject, so subclass keys sit beside "client" and
        // "info" in the top-level object.
        writeExtras(json);

        json.endObject();
    }

    /**
     * Does nothing by default; an override must write complete key and value pairs and leave no
     * object or array open.
     */
    protected void writeExtras(JSONStringer json) throws JSONException {

    }
}
