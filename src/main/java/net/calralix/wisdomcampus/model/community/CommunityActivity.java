/*
 * Serializable community activity shown by the interface, filled field by field from server data.
 * It references a Community and its creating User, and keeps two live member lists: signed-up
 * users and checked-in users. Serializing an activity also serializes the referenced Community,
 * its School and every User it holds.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.User;

/**
 * 界面使用的社团活动，由 ConverntUtils 从 SocietyActivity 转换而来。
 */
public class CommunityActivity implements Serializable {

    private static final long serialVersionUID = 3352272197786423L;

    private int id;
    /**
     * Shared reference, not a copy. Changing the Community through one activity is seen by every
     * holder of the same object.
     */
    private Community community;
    private String title;
    private String content;
    /**
     * Unlike members and signers, imgs starts null and stays null until setImgs is called. Check
     * it before iterating.
     */
    private ArrayList<String> imgs;
    private User user;
    /**
     * A long, while start_time beside it is a String, so the two times use different
     * representations.
     */
    private long time;
    private int status;
    private String start_time;
    private String fee;
    private String address;
    private int commentNum;
    private String likeUser;
    private int type;
    private String qrCode;
    private String qrCodePass;
    private double score;
    private int checkInActive; // 1 签到进行中
    private List<User> members = new ArrayList<>(); // 报名成员
    private List<User> signers = new ArrayList<>(); // 签到成员

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * status, commentNum and likeUser can be written but have no getter in this class.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setLikeUser(String likeUser) {
        this.likeUser = likeUser;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getQrCodePass() {
        return qrCodePass;
    }

    public void setQrCodePass(String qrCodePass) {
        this.qrCodePass = qrCodePass;
    }

    /**
     * Credit is a double, so sums of scores can show binary rounding. For example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getCheckInActive() {
        return checkInActive;
    }

    public void setCheckInActive(int checkInActive) {
        this.checkInActive = checkInActive;
    }

    /**
     * Both lists start empty with no setter. Callers add to the returned live lists, and each list
     * is never null on an object built by a constructor.
     */
    public List<User> getMembers() {
        return members;
    }

    public List<User> getSigners() {
        return signers;
    }
}
