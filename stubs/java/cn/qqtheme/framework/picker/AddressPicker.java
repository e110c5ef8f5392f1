// Stand-in for AndroidPicker (cn.qqtheme.framework): linked province / city / county wheels over the
// given address data; 确定 returns the chosen areas (county null when its wheel is hidden).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelPicker {
    private final List<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    private int provinceIndex, cityIndex, countyIndex;
    private NumberPicker provinceWheel, cityWheel, countyWheel;
    private OnAddressPickListener onAddressPickListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    /** Hides the province wheel; the cities shown are those of the selected province. */
    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Selects areas by name; a name not found leaves that wheel on its first item. */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = Math.max(0, indexOf(provinces, province));
        cityIndex = Math.max(0, indexOf(cities(), city));
        countyIndex = Math.max(0, indexOf(counties(), county));
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < areas.size(); i++) {
            String areaName = areas.get(i).getAreaName();
            if (areaName != null && (areaName.equals(name) || areaName.startsWith(name) || name.startsWith(areaName))) {
                return i;
            }
        }
        return -1;
    }

    private List<City> cities() {
        return provinceIndex < provinces.size() ? provinces.get(provinceIndex).getCities() : new ArrayList<City>();
    }

    private List<County> counties() {
        List<City> cities = cities();
        return cityIndex < cities.size() ? cities.get(cityIndex).getCounties() : new ArrayList<County>();
    }

    private static List<String> names(List<? extends Area> areas) {
        List<String> names = new ArrayList<>();
        for (Area area : areas) {
            names.add(area.getAreaName());
        }
        return names;
    }

    @Override
    protected void makeWheels(LinearLayout wheels) {
        provinceWheel = addWheel(wheels);
        cityWheel = addWheel(wheels);
        countyWheel = addWheel(wheels);
        if (hideProvince) {
            provinceWheel.setVisibility(NumberPicker.GONE);
        }
        if (hideCounty) {
            countyWheel.setVisibility(NumberPicker.GONE);
        }
        setWheelItems(provinceWheel, names(provinces), provinceIndex);
        setWheelItems(cityWheel, names(cities()), cityIndex);
        setWheelItems(countyWheel, names(counties()), countyIndex);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                provinceIndex = newVal;
                cityIndex = 0;
                countyIndex = 0;
                setWheelItems(cityWheel, names(cities()), 0);
                setWheelItems(countyWheel, names(counties()), 0);
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityIndex = newVal;
                countyIndex = 0;
                setWheelItems(countyWheel, names(counties()), 0);
            }
        });
        countyWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                countyIndex = newVal;
            }
        });
    }

    @Override
    protected void onSubmit() {
        if (provinceIndex >= provinces.size() || onAddressPickListener == null) {
            return;
        }
        List<City> cities = cities();
        List<County> counties = counties();
        City city = cityIndex < cities.size() ? cities.get(cityIndex) : null;
        County county = hideCounty || countyIndex >= counties.size() ? null : counties.get(countyIndex);
        onAddressPickListener.onAddressPicked(provinces.get(provinceIndex), city, county);
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}
