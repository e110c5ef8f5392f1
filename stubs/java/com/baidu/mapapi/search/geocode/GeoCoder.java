// Stand-in for the Baidu map SDK (com.baidu.mapapi): finds no address unless a test set one with
// setTestAddress; then every point asked for lies at that address.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private static ReverseGeoCodeResult.AddressComponent testAddress;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** Test hook: the address every reverse lookup answers; null for none. */
    public static synchronized void setTestAddress(ReverseGeoCodeResult.AddressComponent address) {
        testAddress = address;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null) {
            return false;
        }
        final LatLng location = option.location;
        ReverseGeoCodeResult.AddressComponent address;
        synchronized (GeoCoder.class) {
            address = testAddress;
        }
        final ReverseGeoCodeResult result;
        if (address == null || location == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, location);
        } else {
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = address.province;
            detail.city = address.city;
            detail.district = address.district;
            detail.street = address.street;
            detail.streetNumber = address.streetNumber;
            String text = join(detail.province, detail.city, detail.district, detail.street, detail.streetNumber);
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, text, detail, location);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * The address text is the parts run together with no separator, skipping null ones: province
     * "A", city null and district "B" give "AB". The SDK's text comes from its service instead.
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
