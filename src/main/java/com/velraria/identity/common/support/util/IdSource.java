package com.velraria.identity.common.support.util;

import android.content.Context;

import com.dalneno.util.DeviceInfo;

/** The device's identifiers that its key is made of: the device id first, then the subscriber id. */
class IdSource {

    /**
     * Both read through DeviceInfo on every call; nothing is cached here.
     */
    static String getPrimary(Context context) {
        return DeviceInfo.getImei(context);
    }

    static String getSecondary(Context context) {
        return DeviceInfo.getImsi(context);
    }
}
