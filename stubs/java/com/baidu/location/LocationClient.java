// Stand-in for the Baidu location SDK (com.baidu.location): the position is the one a test sets
// with setTestLocation; with none set every fix is a failure. Fixes reach the listeners on the
// main thread after start(), once, or every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static boolean testLocationSet;
    private static double testLatitude;
    private static double testLongitude;
    private static String testProvince;
    private static String testCity;
    private static String testDistrict;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    /** Test hook: the position every client reports from now on. */
    public static synchronized void setTestLocation(double latitude, double longitude,
                                                    String province, String city, String district) {
        testLocationSet = true;
        testLatitude = latitude;
        testLongitude = longitude;
        testProvince = province;
        testCity = city;
        testDistrict = district;
    }

    /** Test hook: back to no position, so fixes fail. */
    public static synchronized void clearTestLocation() {
        testLocationSet = false;
        testProvince = null;
        testCity = null;
        testDistrict = null;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation currentLocation() {
        synchronized (LocationClient.class) {
            if (!testLocationSet) {
                return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE,
                        0f, null, null, null);
            }
            boolean address = option.isNeedAddress;
            // A fix with a test position always has the network type, radius 0 and the test
            // coordinates unchanged, whatever mode, GPS flag or coordinate type the option asks
            // for; the SDK's fixes vary in type and radius with how they were made and come in the
            // chosen coordinate type.
            return new BDLocation(BDLocation.TypeNetWorkLocation, testLatitude, testLongitude, 0f,
                    address ? testProvince : null, address ? testCity : null, address ? testDistrict : null);
        }
    }
}
