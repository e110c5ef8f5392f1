/*
 * Lets the user pick a place on a Baidu map and hands it back through EventBus. onCreate binds
 * views, then initParams builds the map, the search clients, the location client and the adapter,
 * and only after that does initEvents wire the listeners and request location permission. A
 * granted permission starts the location client. The first accepted fix centres the map and
 * records province, city and district. Typing runs a paged city POI search when the city is known,
 * or else a suggestion search, and fills the shared modelList shown in the result list. Each time
 * the map stops moving, its centre is reverse-geocoded into selectLocation, which the submit
 * button posts before closing.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.adapter.LocationAdapter;
import net.calralix.wisdomcampus.market2.listener.MyOrientationListener;
import net.calralix.wisdomcampus.market2.model.LocationModel;
import net.calralix.wisdomcampus.model.event.LocationEvent;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位地址
 */
public class LocationActivity extends AppCompatActivity{

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.map_view)
    MapView mapView;
    @BindView(R.id.iv_marker)
    ImageView ivMarker;
    @BindView(R.id.view_search)
    RelativeLayout viewSearch;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.view_select)
    RelativeLayout viewSelect;
    @BindView(R.id.tv_select_name)
    TextView tvSelectName;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    /**
     * Set to this in initParams and passed to toasts, the keyboard helper and the layout manager.
     */
    private Context context;
    private PoiSearch poiSearch;
    private SuggestionSearch suggestionSearch;
    /**
     * Stays null until a search or map click creates it. The same list instance is handed to the
     * adapter, and it is cleared and refilled in place rather than replaced.
     */
    private List<LocationModel> modelList;
    /**
     * Holds the place that submit will post. It is set by tapping a result or by a successful
     * reverse geocode, and submit refuses to post while it is null.
     */
    private LocationModel selectLocation;
    private LocationAdapter locationAdapter;
    private ImmersionBar immersionBar;
    private BaiduMap baiduMap;

    /**
     * Filled only from an accepted location fix. Whether city is empty decides if searches go to
     * the city POI search or to the suggestion search.
     */
    private String province, city, district;
    /**
     * pageNo starts at 0, is reset to 1 before each new search and is incremented for each
     * load-more request. pageCapacity caps the POIs returned per page.
     */
    private int pageNo = 0, pageCapacity = 20;
    /**
     * True only while a load-more request is pending. The POI result listener reads it to decide
     * whether to signal loadMoreEnd or loadMoreComplete to the adapter.
     */
    private boolean isLoadMore = false;
    // 定位
    public LocationClient mLocationClient = null;
    private BDLocation mLocation = null;
    /**
     * Created with the activity, registered in initBDListener and unregistered in onDestroy.
     */
    private MyBDLocationListener locationListener = new MyBDLocationListener();
    /** 是否第一次定位*/
    private boolean isFristLocation = true;

    /**
     * Value 1 must match the case handled by the permission proxy and the annotations on
     * requestLocationSuccess and requestLocationFailed.
     */
    public static final int REQUEST_CODE_PERMISSION_LOCATION = 1;
    /**
     * Used when opening the system location settings, so onActivityResult can recognise the return
     * and request permission again.
     */
    public static final int REQUEST_CODE_LOCATION_UNDER_M = 2;
    // 定位
    private LocationClientOption mOption;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;//定位图标
    private GeoCoder mSearch = null; // 搜索模块，定位逆地址

    // 当前定位精度、方向与经纬度
    private float mCurrentAccracy;
    /**
     * Accuracy, latitude and longitude are copied from the last accepted fix so the orientation
     * callback can rebuild location data between fixes. Until the first fix they stay 0.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    private int mXDirection;

    /**
     * Binding must come before initParams because it reads mapView. initParams must come before
     * initEvents because the listeners there use the adapter, the geocoder and the location client
     * created in initParams.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    /**
     * Depends on onCreate having created mLocationClient and myOrientationListener. The client is
     * started here even if permission has not yet been granted. requestLocationSuccess starts it
     * again on grant.
     */
    @Override
    protected void onStart() {
        baiduMap.setMyLocationEnabled(true);
        if(!mLocationClient.isStarted()){
            mLocationClient.start();
        }
        //开启方向传感器
        myOrientationListener.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stopping the client and the sensor here keeps them from running while the activity is
        // not visible. onStart starts them again.
        baiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();
        //停止方向传感器
        myOrientationListener.stop();
        super.onStop();
    }

    private MyOrientationListener myOrientationListener;
    /**
     * Each sensor reading rebuilds the location data from the stored accuracy and coordinates plus
     * the new heading, then reapplies the custom marker, so the marker rotates without waiting for
     * a new fix.
     */
    private void initOritationListener(){
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // The cast truncates, so a heading of 123.9 becomes 123.
                mXDirection = (int) x;

                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mXDirection)
                        .latitude(mCurrentLantitude)
                        .longitude(mCurrentLongitude).build();
                baiduMap.setMyLocationData(locData);
                //设置自定义图标
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_location_dw);
                MyLocationConfiguration config = new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker);
                baiduMap.setMyLocationConfigeration(config);
            }
        });
    }

    private void initParams(){
        this.context = this;
        // 透明状态栏
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
        baiduMap = mapView.getMap();
        // Sets the initial zoom of 17. The first accepted fix later animates the map to zoom 20.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        // initialize
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);

        initBDListener();
        
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // modelList is still null here. The adapter gets the real list later through setNewData.
        locationAdapter = new LocationAdapter(modelList);
        locationAdapter.bindToRecyclerView(recyclerView);
        locationAdapter.setEnableLoadMore(true);
        locationAdapter.setLoadMoreView(new CustomLoadMoreView());

        // The geocoder's result listener is attached in initEvents. reverseSearch depends on that
        // listener to act on any result.
        mSearch = GeoCoder.newInstance();

        initOritationListener();
    }
    
    /**
     * Must run after initParams, because every listener wired here refers to objects created
     * there.
     */
    private void initEvents(){
        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finishThisPage();
            }
        });
        
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME done, send or search actions, or on a hardware Enter key-down.
                // Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // 隐藏键盘
                    KeyBoardUtils.closeKeybord(viewSearch, context);
                    // A new query always starts from page 1 and is not a load-more, so the POI
                    // listener replaces the list instead of appending to it.
                    pageNo = 1;
                    isLoadMore = false;
                    // With no city known yet, the unpaged suggestion search is used instead of the
                    // city POI search.
                    if(StringUtils.isNullOrEmpty(city)){
                        suggestionSearch(etSearch.getText().toString().trim());
                    }else {
                        cityPoiSearch(etSearch.getText().toString().trim(), city, pageNo, pageCapacity);
                    }
                }
                return false;
            }
        });
        
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                viewSelect.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pageNo = 1;
                isLoadMore = false;
                if(s.length() > 0){
                    if(StringUtils.isNullOrEmpty(city)){
                        suggestionSearch(etSearch.getText().toString().trim());
                    }else {
                        cityPoiSearch(etSearch.getText().toString().trim(), city, pageNo, pageCapacity);
                    }
                }else {
                    // If no search has run yet, modelList is still null, and the adapter receives
                    // null.
                    if(modelList != null){
                        modelList.clear();
                    }
                    locationAdapter.setNewData(modelList);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // Tapping the map ensures an empty, non-null list and hides the results.
                if(modelList != null){
                    modelList.clear();
                }else {
                    modelList = new ArrayList<>();
                }
                locationAdapter.setNewData(modelList);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        
        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {

            }
        });
        
        locationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes modelList directly, which is valid because the adapter shows
                // that same list.
                selectLocation = modelList.get(position);
                KeyBoardUtils.closeKeybord(etSearch, context); //收起键盘
                // 改变当前位置
                LatLng latLng = new LatLng(selectLocation.getLatitude(), selectLocation.getLongitude());
                // Zooms to 20 on the chosen point. Once the animation settles, the status-change
                // listener reverse-geocodes the new centre, and that result replaces this
                // selection.
                MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(20).build());
                baiduMap.animateMapStatus(status);
                recyclerView.setVisibility(View.GONE);
                viewSelect.setVisibility(View.VISIBLE);
            }
        });
        
        locationAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the next page of the same query. Suggestion results are not paged, so
                // when no city is known the load-more footer is simply ended.
                pageNo ++;
                isLoadMore = true;
                if(!StringUtils.isNullOrEmpty(city)){
                    cityPoiSearch(etSearch.getText().toString().trim(), city, pageNo, pageCapacity);
                }else {
                    locationAdapter.loadMoreEnd();
                }
            }
        }, recyclerView);

        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Plain geocoding is never requested here, so this branch only reports an error.
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // 反地理编码查询结果回调函数
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                viewSelect.setVisibility(View.VISIBLE);
                // The parts are joined with no separators. For example, province "P", city "C",
                // district "D", street "S" and number "9" give "PCDS9".
                String address = String.format("%s%s%s%s%s",
                        result.getAddressDetail().province,
                        result.getAddressDetail().city,
                        result.getAddressDetail().district,
                        result.getAddressDetail().street,
                        result.getAddressDetail().streetNumber);
                // A fresh model replaces any earlier selection, including one picked from the
                // result list. It has name, region fields, street, address and coordinates, but
                // the county field is filled from the district.
                selectLocation = new LocationModel();
                selectLocation.setName(result.getAddress());
                selectLocation.setProvince(result.getAddressDetail().province);
                selectLocation.setCity(result.getAddressDetail().city);
                selectLocation.setCounty(result.getAddressDetail().district);
                selectLocation.setStreet(result.getAddressDetail().street);
                selectLocation.setAddress(address);
                selectLocation.setLatitude(result.getLocation().latitude);
                selectLocation.setLongitude(result.getLocation().longitude);
                tvSelectName.setText(result.getAddress());
            }
        });

        tvSubmit.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A selection exists only after a successful reverse geocode or a tapped result.
                if(selectLocation == null){
                    ToastUtils.makeToast(context, "请选择地址");
                    return;
                }
                // The selected model is posted to EventBus subscribers before the page closes.
                EventBus.getDefault().post(new LocationEvent(0, selectLocation));
                finishThisPage();
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Reads the centre from the map's current status rather than from the parameter.
                // Every finished pan, zoom or animation triggers one reverse geocode.
                LatLng target = baiduMap.getMapStatus().target;
                reverseSearch(target);
            }
        });
        
        // 请求定位权限
        MPermissions.requestPermissions(LocationActivity.this, REQUEST_CODE_PERMISSION_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen with RESULT_OK asks for location permission again,
        // so the client can restart on grant.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOCATION_UNDER_M){
            // 请求定位权限
            MPermissions.requestPermissions(LocationActivity.this, REQUEST_CODE_PERMISSION_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    //通过经纬度获取地址
    public void reverseSearch(LatLng ptCenter){
        // Asynchronous. The address arrives in onGetReverseGeoCodeResult, which builds
        // selectLocation from it.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so finishThisPage decides whether to close the list or the
        // page.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishThisPage();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back works in two steps: if the result list is showing, the first press only hides it, and a
     * later press closes the keyboard and finishes.
     */
    private void finishThisPage() {

        if(recyclerView.getVisibility() == View.VISIBLE){
            recyclerView.setVisibility(View.GONE);
            return;
        }
        KeyBoardUtils.closeKeybord(etSearch, context); //收起键盘
        finish();
    }

    /**
     * Creates the client, registers the shared listener and applies the cached options. It must
     * run before onStart, which calls isStarted on the client.
     */
    private void initBDListener() {
        // 初始化定位相关
        mLocationClient = new LocationClient(context);// 声明LocationClient类
        mLocationClient.registerLocationListener(locationListener);// 注册监听函数
        LocationClientOption option = getDefaultLocationClientOption();
        mLocationClient.setLocOption(option);
    }

    /**
     * Builds the options once and caches them in mOption, so later calls return the same object.
     * It requests bd09ll coordinates, addresses and a 10-second scan interval. The listener stops
     * the client after each callback, though, so each start produces one callback.
     */
    public LocationClientOption getDefaultLocationClientOption(){
        if(mOption == null){
            mOption = new LocationClientOption();
            //可选，设置定位模式，默认高精度
            //LocationMode.Hight_Accuracy：高精度；
            //LocationMode. Battery_Saving：低功耗；
            //LocationMode. Device_Sensors：仅使用设备；
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            mOption.setCoorType("bd09ll");
            //可选，设置发起定位请求的间隔，int类型，单位ms
            //如果设置为0，则代表单次定位，即仅定位一次，默认为0
            //如果设置非0，需设置1000ms以上才有效
            mOption.setScanSpan(10 * 1000);
            // 可选，是否需要地址信息，默认为不需要，即参数为false
            // 如果开发者需要获得当前点的地址信息，此处必须为true
            mOption.setIsNeedAddress(true);
            // 可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”，
            // 可以用作地址信息的补充，默认不需要，即参数为false
            mOption.setIsNeedLocationDescribe(true);
            // 可选，默认false, 设置是否使用传感器
            mOption.setNeedDeviceDirect(false);
            mOption.setLocationNotify(false);
            mOption.setIgnoreKillProcess(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(true);
            mOption.SetIgnoreCacheException(false);
            mOption.setOpenGps(true);
            mOption.setIsNeedAltitude(false);
        }
        return mOption;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result through the permission proxy to the methods annotated
        // with the same request code.
        MPermissions.onRequestPermissionsResult(LocationActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationSuccess(){
        // Resetting the flag makes the next accepted fix recentre the map again.
        isFristLocation = true;
        mLocationClient.start();
    }
    @PermissionDenied(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationFailed(){
        // 关闭定位
        mLocationClient.stop();
        Toast.makeText(context, "无法访问定位信息", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // The search instances are released only if they were created, so a partly initialised
        // activity does not fail here.
        super.onDestroy();
        // Releases the search instances, location listener and map view created in initParams.
        if(poiSearch != null){
            poiSearch.destroy();
        }
        if(suggestionSearch != null){
            suggestionSearch.destroy();
        }
        if(mSearch != null){
            mSearch.destroy();
        }
        if(mLocationClient != null){
            mLocationClient.unRegisterLocationListener(locationListener);
        }
        mapView.onDestroy();
    }

    /**
     * A result with POIs replaces the list on page 1 and is appended on later pages. For example,
     * a 20-item first page gives 20 rows, and page 2 adds the next 20 for 40 rows.
     */
    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            Logger.i(poiResult+"");
            // An empty or failed result leaves the current list as it was. It only ends the
            // load-more footer when a next page was being fetched.
            if (poiResult == null || poiResult.getAllPoi() == null || poiResult.getAllPoi().size() == 0) {
                if(isLoadMore){
                    locationAdapter.loadMoreEnd();
                }
                return;
            }
            // pageNo is read when the result arrives, not when the request was sent.
            if(pageNo == 1){
                if(modelList != null){
                    modelList.clear();
                }else {
                    modelList = new ArrayList<>();
                }
            }
            for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                LocationModel model = new LocationModel();
                model.setName(poiResult.getAllPoi().get(i).name);
                model.setAddress(poiResult.getAllPoi().get(i).address);
                model.setLatitude(poiResult.getAllPoi().get(i).location.latitude);
                model.setLongitude(poiResult.getAllPoi().get(i).location.longitude);
                modelList.add(model);
            }
            // The adapter gets the same list reference again, and showing the list hides the
            // selection panel.
            locationAdapter.setNewData(modelList);
            recyclerView.setVisibility(View.VISIBLE);
            viewSelect.setVisibility(View.GONE);
            // Only a fresh search scrolls back to the top, so appended pages keep the user's
            // position.
            if(pageNo == 1){
                recyclerView.scrollToPosition(0);
            }
            if(isLoadMore){
                locationAdapter.loadMoreComplete();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            Logger.i(poiDetailResult+"");
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            Logger.i(poiIndoorResult+"");
        }
    };

    /**
     * 根据city检索
     * @param keyWord
     * @param city
     * @param pageNo
     * @param pageCapacity
     */
    private void cityPoiSearch(String keyWord, String city, int pageNo, int pageCapacity){
        // The parameters shadow the fields of the same names. The result arrives in
        // poiSearchListener, which reads the pageNo and isLoadMore fields rather than these
        // arguments.
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        poiCitySearchOption.city(city);
        poiCitySearchOption.keyword(keyWord);
        poiCitySearchOption.pageCapacity(pageCapacity);
        poiCitySearchOption.pageNum(pageNo);
        poiSearch.searchInCity(poiCitySearchOption);
    }

    /**
     * Each suggestion result replaces the whole list. Entries missing a key, city, district or
     * point are dropped, and the address is city and district joined with no separator.
     */
    OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            if (suggestionResult == null || suggestionResult.getAllSuggestions() == null
                    || suggestionResult.getAllSuggestions().size() == 0) {
                // An empty response leaves the previous list on screen.
                return;
            }
            if(modelList != null){
                modelList.clear();
            }else {
                modelList = new ArrayList<>();
            }
            for (int i = 0; i < suggestionResult.getAllSuggestions().size(); i++) {
                SuggestionResult.SuggestionInfo suggestionInfo = suggestionResult.getAllSuggestions().get(i);
                if(suggestionInfo != null){
                    if(suggestionInfo != null && suggestionInfo.key != null
                            && suggestionInfo.city != null && suggestionInfo.district != null
                            && suggestionInfo.pt != null){
                        LocationModel model = new LocationModel();
                        model.setName(suggestionInfo.key);
                        model.setAddress(suggestionInfo.city + suggestionInfo.district);
                        model.setLatitude(suggestionInfo.pt.latitude);
                        model.setLongitude(suggestionInfo.pt.longitude);
                        modelList.add(model);
                    }
                }
            }
            locationAdapter.setNewData(modelList);
            recyclerView.setVisibility(View.VISIBLE);
            viewSelect.setVisibility(View.GONE);
            // Suggestions are never paged, so any pending load-more state is marked complete.
            locationAdapter.loadMoreComplete();
        }
    };

    /**
     * Accepts GPS, network and offline fixes. Every other location type is treated as a failure by
     * the listener.
     */
    private static boolean isSuccessfulFix(BDLocation location) {
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
    }

    /**
     * Sets a fixed city, but with citylimit false the results are not restricted to it. The answer
     * arrives in suggestionListener.
     */
    private void suggestionSearch(String keyWord){
        SuggestionSearchOption suggestionSearchOption = new SuggestionSearchOption();
        suggestionSearchOption.city("兰州");
        suggestionSearchOption.citylimit(false);
        suggestionSearchOption.keyword(keyWord);
        suggestionSearch.requestSuggestion(suggestionSearchOption);
    }

    /**
     * 地图定位
     */
    class MyBDLocationListener extends BDAbstractLocationListener {

        /**
         * An accepted fix stores the region, updates the marker and stored coordinates, and
         * recentres the map only on the first fix. Both the accept and reject branches then stop
         * the client, so each start yields at most one callback.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // On API 23 and up any successful fix is taken, with or without an
            // address. Below that, only a non-null fix that carries an address is accepted;
            // anything else opens the settings dialog.
            if (location != null && (location.hasAddr()
                    || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && isSuccessfulFix(location))) {
                mLocation = location;
                // The city recorded here changes the next search from suggestions to the paged
                // city POI search.
                province = mLocation.getProvince();
                city = mLocation.getCity();
                district = mLocation.getDistrict();
                baiduMap.setMyLocationEnabled(true);
                baiduMap.setMyLocationData(new MyLocationData.Builder()
                        .direction(mXDirection)
                        .latitude(mLocation.getLatitude())
                        .longitude(mLocation.getLongitude()).build());
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mXDirection)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                // These stored values let the orientation callback redraw the marker with a new
                // heading between fixes.
                mCurrentAccracy = location.getRadius();
                baiduMap.setMyLocationData(locData);
                mCurrentLantitude = location.getLatitude();
                mCurrentLongitude = location.getLongitude();
                //设置自定义图标
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_location_dw);
                MyLocationConfiguration config = new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker);
                baiduMap.setMyLocationConfigeration(config);

                // 第一次定位
                if (isFristLocation) {
                    isFristLocation = false;
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(20).build());
                    baiduMap.animateMapStatus(status);
                }
                mLocationClient.stop();
            }else {
                // 提示未开定位，跳转到系统设置中心
                new CircleDialog.Builder(LocationActivity.this)
                        .setWidth(0.7f)
                        .setText("请开启定位权限")
                        .setPositive("去开启", new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The return is handled in onActivityResult under this request
                                // code, which asks for permission again on RESULT_OK.
                                startActivityForResult(intent, REQUEST_CODE_LOCATION_UNDER_M);
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = 0xFF42ABFE;
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .show();
                mLocationClient.stop();
            }
        }
    }

}
