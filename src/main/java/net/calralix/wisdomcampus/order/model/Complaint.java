/*
 * Collects an order complaint: order key, remark, complaining user, a numeric complaint type, add
 * time and adding user. It has setters only, with no getters.
 */
package net.calralix.wisdomcampus.order.model;

/**
 * 订单投诉
 */
public class Complaint {

    private String orderkey;
    private String remark;
    private String complainUserId;
    /**
     * The meaning of each complaintType code is not defined in this class.
     */
    private int complaintType;
    private String addTime;
    private String addUser;

    public void setOrderkey(String orderkey) {
        this.orderkey = orderkey;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setComplainUserId(String complainUserId) {
        this.complainUserId = complainUserId;
    }

    public void setComplaintType(int complaintType) {
        this.complaintType = complaintType;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }
}
