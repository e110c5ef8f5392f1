/*
 * Serializable comment on a MarketGoods item that mirrors LostFindComment field for field:
 * content, the author, add and edit time strings, an int status and a nullable Double safeStatus.
 * getUser derives a User from the author on each call.
 */
package net.calralix.wisdomcampus.model.service;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;

public class SmallMarketComment implements Serializable {
	private static final long serialVersionUID = 7489315090870898091L;
	private long id;
	/**
	 * Holds the whole MarketGoods object rather than a numeric key, despite the Id suffix.
	 */
	private MarketGoods marketGoodsId;
	private String content;
	private SchoolBaseUser addUser;
	private String addTime;
	private String editTime;
	private int status;
	/**
	 * Boxed so that an unset value stays null; status, a primitive, defaults to 0 instead.
	 */
	private Double safeStatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public MarketGoods getMarketGoodsId() {
		return marketGoodsId;
	}

	public void setMarketGoodsId(MarketGoods marketGoodsId) {
		this.marketGoodsId = marketGoodsId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SchoolBaseUser getAddUser() {
		return addUser;
	}

	public void setAddUser(SchoolBaseUser addUser) {
		this.addUser = addUser;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Double getSafeStatus() {
		return safeStatus;
	}

	public void setSafeStatus(Double safeStatus) {
		this.safeStatus = safeStatus;
	}

	/**
	 * Passes addUser and the fixed argument 4 to ConverntUtils.converntUser each time; no result
	 * is stored, so later setAddUser calls are reflected.
	 */
	public User getUser(){
		return ConverntUtils.converntUser(addUser, 4);
	}

	public SmallMarketComment() {
	}

	/**
	 * The adjacent String parameters addTime and editTime can be swapped without a compile error.
	 */
	public SmallMarketComment(long id, MarketGoods marketGoodsId, String content, SchoolBaseUser addUser, String addTime, String editTime, int status, Double safeStatus) {
		this.id = id;
		this.marketGoodsId = marketGoodsId;
		this.content = content;
		this.addUser = addUser;
		this.addTime = addTime;
		this.editTime = editTime;
		this.status = status;
		this.safeStatus = safeStatus;
	}
}
