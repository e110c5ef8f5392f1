/*
 * Flea-market item, read from server data or built locally. Poster and pictures come as addUser
 * and a ";"-separated picPaths, and are turned lazily into a cached User and list by getUser and
 * getPics. Price fields are boxed Float and stock is a boxed Integer, so each can be null. Sale
 * status, sold quantity and liker list are read-only, while the editable listing fields have
 * setters.
 */
package net.calralix.wisdomcampus.model.service;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;

/**
 * 跳蚤市场商品。服务端给出 addUser 与 picPaths（以 ";" 分隔）；本地新建时用 setUser/setPics 填写。
 */
public class MarketGoods implements Serializable {

    private static final long serialVersionUID = 1282228391673635L;

    private int id;
    private int type;
    private String title;
    private String content;
    /**
     * Boxed Float, so an absent price is null. Callers that unbox it need a null check first.
     */
    private Float fee;
    /**
     * Same nullability as fee. A Float is not exact for money.
     */
    private Float originalPrice;
    private String percentNew;
    private int bargain; // 1 可砍价
    private int carriage; // 1 包邮
    private String connection;
    /**
     * Boxed Integer: null means no stock count was given, which differs from 0.
     */
    private Integer total;
    private int sellStatus;
    private int sellQty;
    /**
     * likeNum and likeUser are separate fields. setLikeNum does not change likeUser.
     */
    private int likeNum;
    private String likeUser;
    private String addTime;
    private String editTime;
    /**
     * Raw poster record. It is used only while user is null.
     */
    private SchoolBaseUser addUser;
    private String picPaths;
    private User user;
    private ArrayList<String> pics;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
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

    public Float getFee() {
        return fee;
    }

    public void setFee(Float fee) {
        this.fee = fee;
    }

    public Float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPercentNew() {
        return percentNew;
    }

    public void setPercentNew(String percentNew) {
        this.percentNew = percentNew;
    }

    public int getBargain() {
        return bargain;
    }

    public void setBargain(int bargain) {
        this.bargain = bargain;
    }

    public int getCarriage() {
        return carriage;
    }

    public void setCarriage(int carriage) {
        this.carriage = carriage;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public int getSellStatus() {
        return sellStatus;
    }

    public int getSellQty() {
        return sellQty;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getLikeUser() {
        return likeUser;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    /**
     * Converts addUser with ConverntUtils.converntUser(…, 4) only when nothing is cached yet, then
     * keeps the result for later calls. It returns null when both are null.
     */
    public User getUser() {
        if (user == null && addUser != null) {
            user = ConverntUtils.converntUser(addUser, 4);
        }
        return user;
    }

    /**
     * A User set here takes priority over addUser. Passing null makes the next getUser convert
     * addUser again.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Parses picPaths once and caches the list. Empty pieces are dropped and backslashes become
     * "/", so "x\1.png;;y.png" becomes ["x/1.png", "y.png"]. A null picPaths gives an empty list.
     * Changes to the returned list stay in this object.
     */
    public ArrayList<String> getPics() {
        if (pics == null) {
            pics = new ArrayList<>();
            if (picPaths != null) {
                for (String path : picPaths.split(";")) {
                    if (path.length() > 0) {
                        pics.add(path.replaceAll("\\\\", "/"));
                    }
                }
            }
        }
        return pics;
    }

    /**
     * Replaces the cached list. A non-null list means picPaths is never parsed. null brings back
     * lazy parsing.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }
}
