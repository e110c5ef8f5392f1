// Stand-in for the Baidu map SDK (com.baidu.mapapi): the state behind a MapView. It keeps the
// status and the user's position it is given; each status change is reported to the status
// listener on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapStatusChangeListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12f);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap() {
    }

    /**
     * The user's position, its data and its configuration are only stored here, and nothing draws
     * them, whereas the SDK's map shows the position on screen.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * Jumps to the new status at once, as setMapStatus does, while the SDK's map animates there
     * over time; here getMapStatus gives the new status right away and the listener's start,
     * change and finish calls all come in one main-thread turn.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    /** A tap on the plain map view: it stands for the map's centre. */
    void click() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(mapStatus.target);
        }
    }

    void longClick() {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(mapStatus.target);
        }
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        final MapStatus status = update.applyTo(mapStatus);
        mapStatus = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(status);
                    listener.onMapStatusChangeStart(status, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                    listener.onMapStatusChange(status);
                    listener.onMapStatusChangeFinish(status);
                }
            }
        });
    }
}
