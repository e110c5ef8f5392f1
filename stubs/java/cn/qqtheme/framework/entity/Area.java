// Stand-in for AndroidPicker (cn.qqtheme.framework): a named area of the address data, filled by Gson
// from {"areaId": …, "areaName": …}.
package cn.qqtheme.framework.entity;

public abstract class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
