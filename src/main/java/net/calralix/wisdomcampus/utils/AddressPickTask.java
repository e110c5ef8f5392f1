/*
 * Loads the province, city and county tree from a raw JSON resource on a background thread, then
 * shows an AddressPicker on the main thread with the chosen defaults and hide flags. Set the hide
 * flags and callback before execute, because onPostExecute reads them when the load finishes.
 */
package net.calralix.wisdomcampus.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

import net.calralix.wisdomcampus.R;

/**
 * 读取省市区数据（res/raw/city.json）后弹出地址选择器。
 * execute 的参数为默认选中的省、市、区名称。
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

    private final Activity activity;
    private Callback callback;
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    /**
     * Empty strings mean no default selection. Only the params that are present replace them, in
     * the order province, city, county.
     */
    private String selectedProvince = "", selectedCity = "", selectedCounty = "";

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        if (params != null) {
            if (params.length > 0) selectedProvince = params[0];
            if (params.length > 1) selectedCity = params[1];
            if (params.length > 2) selectedCounty = params[2];
        }
        ArrayList<Province> data = new ArrayList<>();
        // Any read or parse error is caught and logged and yields an empty list, and a JSON null
        // does the same, so a failure shows up only in onPostExecute.
        try (InputStream in = activity.getResources().openRawResource(R.raw.city)) {
            ArrayList<Province> provinces = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<ArrayList<Province>>() {
                    }.getType());
            if (provinces != null) {
                data.addAll(provinces);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // An empty list means loading failed: no picker is shown, and onAddressInitFailed runs if
        // a callback is set. With no callback set, the picker still opens but has no pick
        // listener.
        if (result.size() > 0) {
            AddressPicker picker = new AddressPicker(activity, result);
            picker.setHideProvince(hideProvince);
            picker.setHideCounty(hideCounty);
            picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
            picker.setOnAddressPickListener(callback);
            picker.show();
        } else if (callback != null) {
            callback.onAddressInitFailed();
        }
    }

    public interface Callback extends AddressPicker.OnAddressPickListener {

        void onAddressInitFailed();

        @Override
        void onAddressPicked(Province province, City city, County county);
    }
}
