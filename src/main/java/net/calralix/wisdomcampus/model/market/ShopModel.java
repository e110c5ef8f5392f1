/*
 * Shop record covering profile, location, owner application, business hours, delivery rules and
 * listed products, mostly through plain getters and setters. The one piece of logic is
 * canSettlement. It uses secondOfDay to turn the HH:mm:ss start and end strings into seconds since
 * midnight, then compares the current local time against that window, including windows that cross
 * midnight. Some fields, such as schoolId and skus, are read-only here.
 */
package net.calralix.wisdomcampus.model.market;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import net.calralix.wisdomcampus.model.skill.OmsSku;

/**
 * 店铺实体
 */
public class ShopModel implements Serializable {

    /**
     * Version id checked when serialized copies are read back.
     */
    private static final long serialVersionUID = 2502054606141300L;

    private int id;
    private String name;
    private String logo;
    private String bannerImg;
    private String description;
    private String labels; // 以 ";" 分隔
    private String scopeBusiness;
    private int type;
    private int category;
    private int schoolId;
    private String province;
    private String city;
    private String county;
    private String address;
    private double latitude;
    private double longitude;
    private String contacts;
    private String contactNumber;
    private String possessorId; // 店主用户id
    private String applyName;
    private String applyId; // 负责人身份证号
    private String applyIdImg;
    private int applyStatus;
    /**
     * A boxed Integer, so it can be null, unlike the int status fields around it.
     */
    private Integer sellStatus;
    private int businessSwitch; // 0 暂停营业，1 营业中
    private String businessStartTime; // HH:mm:ss
    private String businessEndTime; // HH:mm:ss
    private int orderModel;
    private int carriageType;
    /**
     * A BigDecimal here, whereas BuyerCartSku keeps its carriageLowestPrice as text.
     */
    private BigDecimal carriageLowestPrice; // 起送价
    private Integer oneselfTake; // 1 支持自取
    private int autoPrintOrder;
    private int smsStatus;
    private int voiceOrderPay;
    private int likeNum;
    private List<OmsSku> skus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getScopeBusiness() {
        return scopeBusiness;
    }

    public void setScopeBusiness(String scopeBusiness) {
        this.scopeBusiness = scopeBusiness;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getPossessorId() {
        return possessorId;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getApplyIdImg() {
        return applyIdImg;
    }

    public void setApplyIdImg(String applyIdImg) {
        this.applyIdImg = applyIdImg;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public Integer getSellStatus() {
        return sellStatus;
    }

    public void setSellStatus(Integer sellStatus) {
        this.sellStatus = sellStatus;
    }

    public int getBusinessSwitch() {
        return businessSwitch;
    }

    public void setBusinessSwitch(int businessSwitch) {
        this.businessSwitch = businessSwitch;
    }

    public String getBusinessStartTime() {
        return businessStartTime;
    }

    public void setBusinessStartTime(String businessStartTime) {
        this.businessStartTime = businessStartTime;
    }

    public String getBusinessEndTime() {
        return businessEndTime;
    }

    public void setBusinessEndTime(String businessEndTime) {
        this.businessEndTime = businessEndTime;
    }

    public int getOrderModel() {
        return orderModel;
    }

    public int getCarriageType() {
        return carriageType;
    }

    public void setCarriageType(int carriageType) {
        this.carriageType = carriageType;
    }

    public BigDecimal getCarriageLowestPrice() {
        return carriageLowestPrice;
    }

    public void setCarriageLowestPrice(BigDecimal carriageLowestPrice) {
        this.carriageLowestPrice = carriageLowestPrice;
    }

    /**
     * May return null, and unboxing that into an int throws NullPointerException.
     */
    public Integer getOneselfTake() {
        return oneselfTake;
    }

    public void setOneselfTake(Integer oneselfTake) {
        this.oneselfTake = oneselfTake;
    }

    public int getAutoPrintOrder() {
        return autoPrintOrder;
    }

    public void setAutoPrintOrder(int autoPrintOrder) {
        this.autoPrintOrder = autoPrintOrder;
    }

    public int getSmsStatus() {
        return smsStatus;
    }

    public void setSmsStatus(int smsStatus) {
        this.smsStatus = smsStatus;
    }

    public int getVoiceOrderPay() {
        return voiceOrderPay;
    }

    public void setVoiceOrderPay(int voiceOrderPay) {
        this.voiceOrderPay = voiceOrderPay;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Returns the stored list itself, or null when none was filled.
     */
    public List<OmsSku> getSkus() {
        return skus;
    }

    /**
     * 当前时间是否在营业时间内；未设置营业时间时不限制。结束时间早于开始时间时按跨夜计算。
     */
    public boolean canSettlement() {
        // Both times are parsed on every call; -1 means missing or unparsable.
        int start = secondOfDay(businessStartTime);
        int end = secondOfDay(businessEndTime);
        // A missing or bad value at either bound lifts the limit entirely, so a start of
        // "09:00:00" with a blank end always allows ordering.
        if (start < 0 || end < 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        // Seconds since local midnight in the default time zone. For example, 14:05:30 gives
        // 14*3600+5*60+30 = 50730.
        int current = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // Same-day window with both ends inclusive. With start 08:00:00 (28800) and end 22:00:00
        // (79200), 50730 falls inside. Equal start and end admit only that one second.
        if (start <= end) {
            return current >= start && current <= end;
        }
        // Overnight window. With start 22:00:00 (79200) and end 02:00:00 (7200), 23:00 (82800) and
        // 01:00 (3600) are admitted but 12:00 (43200) is not.
        return current >= start || current <= end;
    }

    /**
     * Converts "H", "H:mm" or "H:mm:ss" text to seconds since midnight, filling missing parts with
     * zero. Null, blank or non-numeric text gives -1.
     */
    private static int secondOfDay(String time) {
        if (time == null || time.trim().length() == 0) {
            return -1;
        }
        // Pieces beyond the third are ignored and numbers are not range-checked. For example,
        // "25:70" becomes 25*3600+70*60 = 94200, which is beyond any current time of day.
        String[] parts = time.trim().split(":");
        try {
            int seconds = 0;
            for (int i = 0; i < 3; i++) {
                // Each pass shifts the total up one unit before adding the next piece. For "09:30"
                // the passes give 0*60+9 = 9, then 9*60+30 = 570, then 570*60+0 = 34200 seconds.
                seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
            }
            return seconds;
        } catch (NumberFormatException e) {
            // Non-numeric or empty pieces, as in "9:3a" or "9::00", land here. A leading minus, as
            // in "-1:00", does parse and gives -3600, which canSettlement treats like a missing
            // time.
            return -1;
        }
    }
}
