/*
 * Reports whether location is switched on, using the app-wide context so callers need no Context.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.location.LocationManager;

import net.calralix.wisdomcampus.application.App;

/**
 * 系统定位开关
 */
public class LocationUtils {

    /**
     * GPS 或网络定位是否已打开
     */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off; either the GPS or the network provider being on
        // is enough.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
