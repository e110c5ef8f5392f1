/*
 * Edits a shop's address. It reads a ShopModel from the SHOP extra, fills in the region, the
 * detailed address and the coordinates, and replaces region and coordinates whenever a
 * LocationEvent arrives from LocationActivity through EventBus. Saving checks all three fields,
 * writes the selected values into the shop and returns it with RESULT_OK under RESULT_KEY only
 * when the combined address text changed; otherwise the screen just closes. Leaving with a
 * non-empty address field asks for confirmation first. The EventBus registration in onCreate is
 * undone in onDestroy.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.LocationActivity;
import net.calralix.wisdomcampus.model.event.LocationEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LocationUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改商店地址
 */

public class MarketAreaUpdateActivity extends BaseActivity {
    /**
     * These hold the shop's stored coordinates or the latest located ones. The coordinate text is
     * filled from them only when at least one is positive.
     */
    private double longitude;// 经度
    private double latitude;// 纬度

    private String selectProvince;
    private String selectCity;
    private String selectCounty;
    private String selectStreet;

    /**
     * Intent keys: SHOP carries the shop in, and RESULT_KEY carries the edited shop back to the
     * caller.
     */
    public static final String SHOP = "MarketAreaUpdateActivity.SHOP";
    public static final String RESULT_KEY = "MarketAreaUpdateActivity.RESULT_KEY";

    private CustomTitlebar customTitleBar;
    private RelativeLayout viewArea;
    private TextView tvAreaValue;
    private EditText etAddress;
    private RelativeLayout viewCoordinate;
    private TextView tvCoordinate;
    Context context;
    private ShopModel shop;
    /**
     * On save, oriStr is compared with newStr to decide whether a result is returned.
     */
    private String oriStr;//原始地址
    private String newStr;//最新的地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_area_update);
        // Registered before the views exist, and events are delivered on the main thread until
        // onDestroy unregisters them.
        EventBus.getDefault().register(this);
        initViews();//初始化ui界面
        initParams();//初始化参数
        initEvents();//初始化方法
    }

    //初始化ui界面
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        viewArea = (RelativeLayout) findViewById(R.id.view_area);
        tvAreaValue = (TextView) findViewById(R.id.tv_area_value);
        etAddress = (EditText) findViewById(R.id.et_address);
        viewCoordinate = (RelativeLayout) findViewById(R.id.view_coordinate);
        tvCoordinate = (TextView) findViewById(R.id.tv_coordinate_value);
    }

    //初始化参数
    private void initParams() {
        context = this;
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
        // Fields are filled only when the shop has a non-empty province. Otherwise oriStr stays
        // null, so any valid save counts as a change.
        if (shop != null && !StringUtils.isNullOrEmpty(shop.getProvince())) {
            selectProvince = shop.getProvince();
            selectCity = shop.getCity();
            selectCounty = shop.getCounty();
            latitude = shop.getLatitude();
            longitude = shop.getLongitude();
            if (latitude > 0 || longitude > 0) {
                tvCoordinate.setText(String.format("%s,%s", latitude, longitude));
            }
            // For example, province "P", city "C", county "D" and address "No.1" give "PCDNo.1".
            // Saving unchanged fields rebuilds the same string from the area text "PCD" plus
            // "No.1", so no result is sent.
            oriStr = shop.getProvince() + shop.getCity() + shop.getCounty() + shop.getAddress();
            tvAreaValue.setText(String.format("%s%s%s", shop.getProvince(), shop.getCity(), shop.getCounty()));
            etAddress.setText(shop.getAddress());
        }
    }

    //初始化方法
    private void initEvents() {
        customTitleBar.setTilte("修改地址");
        customTitleBar.setAction(view -> {
            switch (view.getId()) {
                case R.id.tv_left:
                    finishThisPage();
                    break;
                case R.id.tv_right:
                    KeyBoardUtils.closeKeybord(etAddress, context);
                    // The checks run in order (coordinates, area, detailed address), and the first
                    // empty field stops the save with a toast.
                    if (StringUtils.isNullOrEmpty(tvCoordinate.getText().toString().trim())) {
                        Toast.makeText(context, "请选择坐标", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isNullOrEmpty(tvAreaValue.getText().toString().trim())) {
                        Toast.makeText(context, "请选择坐标", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isNullOrEmpty(etAddress.getText().toString().trim())) {
                        Toast.makeText(context, "填写详细地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    newStr = tvAreaValue.getText().toString().trim() + etAddress.getText().toString().trim();
                    // The shop is updated in place before the comparison, so the object changes
                    // even when the screen closes without a result.
                    if (shop != null) {
                        shop.setProvince(selectProvince);
                        shop.setCity(selectCity);
                        shop.setCounty(selectCounty);
                        shop.setAddress(etAddress.getText().toString().trim());
                        shop.setLatitude(latitude);
                        shop.setLongitude(longitude);
                    }

                    if (!StringUtils.isNullOrEmpty(newStr)) {
                        if (newStr.equals(oriStr)) {
                            //地址无改动，直接关闭
                            finish();
                        } else {
                            //地址有改动，向上传送
                            Intent intent = new Intent();
                            Bundle bu = new Bundle();
                            bu.putSerializable(RESULT_KEY, shop);
                            intent.putExtras(bu);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(context, "不能修改为空", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        });

        viewCoordinate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // With location services off, the dialog offers the system location settings and
                // returns, so LocationActivity is not started.
                if (!LocationUtils.isLocationEnabled()) {//判断定位服务是否开启
                    new CircleDialog.Builder(MarketAreaUpdateActivity.this)
                            .setWidth(0.7f)
                            .setText("为了提高定位的准确度，请打开系统定位")
                            .setPositive("设置", view1 -> {
                                //跳转到手机原生设置页面
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = Color.parseColor("#42ABFE");
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }
                // LocationActivity sends nothing back as an activity result here; its outcome
                // arrives through onLocationEvent.
                startActivity(new Intent(context, LocationActivity.class));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation as the left title button and skips
        // super, so the dialog decides whether the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etAddress, context);
        // Any text in the address field triggers the confirmation, including an address filled in
        // from the shop.
        if (!StringUtils.isNullOrEmpty(etAddress.getText().toString().trim())) {
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", view -> finish())
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        } else {
            finish();
        }
    }


    /**
     * Only status 0 is applied: it replaces the coordinates and province/city/county and rebuilds
     * the area text from them, and other statuses leave the fields unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        if (event != null && event.getStatus() == 0) {//定位可用
            longitude = event.getLocation().getLongitude();// 获取经度
            latitude = event.getLocation().getLatitude();// 获取纬度
            tvCoordinate.setText(String.format("%s,%s", latitude, longitude));
            //地址三要素
            selectProvince = event.getLocation().getProvince();
            selectCity = event.getLocation().getCity();
            selectCounty = event.getLocation().getCounty();
            selectStreet = event.getLocation().getStreet();
            tvAreaValue.setText(String.format("%s%s%s", selectProvince, selectCity, selectCounty));
        }
    }
}
