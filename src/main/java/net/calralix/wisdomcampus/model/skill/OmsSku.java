/*
 * Serializable holder for one marketplace listing. It keeps the listing's prices, status codes,
 * picture paths, seller and shop, and gives them out through plain getters and setters that do no
 * checks. Three derived getters turn raw fields into forms ready for display: getUser converts the
 * publishing user, getPicList splits the joined picture string into a list, and getType falls back
 * to a placeholder when no second-level category is set. No call order is needed.
 */
package net.calralix.wisdomcampus.model.skill;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.market2.model.ShopSkuType;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.ConverntUtils;

public class OmsSku implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already-serialized instances readable; changing it makes them
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -6355014909623966480L;
	private int id;

	private int top;//是否置顶 1置顶，0不置顶

	private String sku;  //商品编码

	private String name;  //'商品名称',

	private int moduleId; //模块id 1：跳蚤市场

	private int categoryFirst;  //'一级分类',
	private ShopSkuType categorySecond;	//二级类别
	private String description;  //'商品简介',
	private String noticeItems; //购物须知
	private String picPaths;  //'商品图片',  //图片间以分号隔开.
	private int uom;  //'单位,0-不使用单位',
	/**
	 * Both prices are BigDecimal with no default, so they stay null until set.
	 */
	private BigDecimal saleUnitPrice; //'售价',
	private BigDecimal tagUnitPrice; //'标准价格',
	private String degreeNewOld;//'新旧程度
	private int saleStatus;  //'当前销售状态:0-不在售,1-在售',
	private int carriageFeeStatus;  //'售出后运费状态： 0-卖家包邮，1-买家承担，2-其他',
	private int bargainStatus;  //'是否可以砍价 0-不可砍价，1-可砍价',
	private String addTime; //添加时间
	private String addUser;//添加用户
	private String editTime;//最后一次编辑时间
	private String editUser;//最后编辑用户
	/**
	 * A boxed Double, so unlike the int fields (which default to 0) it can be null when no rank
	 * was supplied.
	 */
	private Double safeRank;//安全等级：1-5，数值越大越安全
	private int status;  //'当前状态 0-下线，1-上线，2-审核中，3-拒绝上线',
	private int total;//订单数量
	private String expireDate;  //'有效期',
	private String address;//商品的地址
	private int commentNum;//评论数
	private int selectCount;//套餐选中数(客户端)
	private int sellQty;//已售数量

	/**
	 * Holds a whole SchoolBaseUser object rather than a code; getUser reads it.
	 */
	private SchoolBaseUser storerCode;//发布用户
	/**
	 * Holds a whole ShopModel object, not a numeric id.
	 */
	private ShopModel shopId; //商铺

	private String labels;// 标签,以逗号分隔开


	public int getSellQty() {
		return sellQty;
	}

	public void setSellQty(int sellQty) {
		this.sellQty = sellQty;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SchoolBaseUser getStorerCode() {
		return storerCode;
	}

	public void setStorerCode(SchoolBaseUser storerCode) {
		this.storerCode = storerCode;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public int getCategoryFirst() {
		return categoryFirst;
	}

	public void setCategoryFirst(int categoryFirst) {
		this.categoryFirst = categoryFirst;
	}

	public ShopSkuType getCategorySecond() {
		return categorySecond;
	}

	public void setCategorySecond(ShopSkuType categorySecond) {
		this.categorySecond = categorySecond;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNoticeItems() {
		return noticeItems;
	}

	public void setNoticeItems(String noticeItems) {
		this.noticeItems = noticeItems;
	}

	public String getPicPaths() {
		return picPaths;
	}

	public void setPicPaths(String picPaths) {
		this.picPaths = picPaths;
	}

	public int getUom() {
		return uom;
	}

	public void setUom(int uom) {
		this.uom = uom;
	}

	public BigDecimal getSaleUnitPrice() {
		return saleUnitPrice;
	}

	public void setSaleUnitPrice(BigDecimal saleUnitPrice) {
		this.saleUnitPrice = saleUnitPrice;
	}

	public BigDecimal getTagUnitPrice() {
		return tagUnitPrice;
	}

	public void setTagUnitPrice(BigDecimal tagUnitPrice) {
		this.tagUnitPrice = tagUnitPrice;
	}

	public String getDegreeNewOld() {
		return degreeNewOld;
	}

	public void setDegreeNewOld(String degreeNewOld) {
		this.degreeNewOld = degreeNewOld;
	}

	public int getSaleStatus() {
		return saleStatus;
	}

	public void setSaleStatus(int saleStatus) {
		this.saleStatus = saleStatus;
	}

	public int getCarriageFeeStatus() {
		return carriageFeeStatus;
	}

	public void setCarriageFeeStatus(int carriageFeeStatus) {
		this.carriageFeeStatus = carriageFeeStatus;
	}

	public int getBargainStatus() {
		return bargainStatus;
	}

	public void setBargainStatus(int bargainStatus) {
		this.bargainStatus = bargainStatus;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public String getEditTime() {
		return editTime;
	}

	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}

	public String getEditUser() {
		return editUser;
	}

	public void setEditUser(String editUser) {
		this.editUser = editUser;
	}

	public Double getSafeRank() {
		return safeRank;
	}

	public void setSafeRank(Double safeRank) {
		this.safeRank = safeRank;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ShopModel getShopId() {
		return shopId;
	}

	public void setShopId(ShopModel shopId) {
		this.shopId = shopId;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	/**
	 * Returns null when no publishing user is set; otherwise it hands the stored SchoolBaseUser
	 * and the constant 4 to ConverntUtils.converntUser and returns that result.
	 */
	public User getUser(){
		if(getStorerCode() ==  null){
			return null;
		}
      return ConverntUtils.converntUser(getStorerCode(),4);
	}

	/**
	 * Builds a new list on each call, so callers may change it without touching picPaths. For
	 * example "a\\b.jpg;;c.jpg" gives ["a/b.jpg", "c.jpg"], because the empty piece between the
	 * two semicolons is skipped.
	 */
	public List<String> getPicList(){
		List<String> list = new ArrayList<String>();
		String images = getPicPaths();
		// A null or empty picPaths returns the empty list instead of null.
		if (TextUtils.isEmpty(images)){
			return list;
		}
		for (String url:images.split(";")){
			if (TextUtils.isEmpty(url)){
				continue;
			}
			// The regex matches one backslash, and each backslash becomes a forward slash, so
			// "x\y" becomes "x/y".
			list.add(url.replaceAll("\\\\","/"));
		}
		return list;
	}

	/**
	 * Returns the second-level category's description, or the fixed text "未知" (unknown) when no
	 * category is set, so callers never get a null from a missing category.
	 */
	public String getType(){
		if(getCategorySecond() == null)return "未知";
		return getCategorySecond().getDescription();
	}

	public int getSelectCount() {
		return selectCount;
	}

	public void setSelectCount(int selectCount) {
		this.selectCount = selectCount;
	}
}
