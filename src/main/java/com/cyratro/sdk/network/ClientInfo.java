package com.cyratro.sdk.network;

import android.content.Context;

/**
 * What an ad request tells of the device, the install and the region.
 */
public class ClientInfo {
    public DeviceInfo deviceInfo;
    public InstallInfo installInfo;
    public RegionalInfo regionalInfo;

    public ClientInfo(Context context) {
        deviceInfo = new DeviceInfo(context);
        installInfo = new InstallInfo(context);
        regionalInfo = new RegionalInfo(context);
    }
}
