/*
 * Serializable comment on a LostFind entry that holds content, the author, add and edit time
 * strings, an int status and a nullable Double safeStatus, filled through setters or the full
 * constructor. getUser turns the stored SchoolBaseUser into a User on demand instead of keeping a
 * second field.
 */
package net.calralix.wisdomcampus.model.service;

import java.io.Serializable;

import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;

public class LostFindComment  implements Serializable {
	private static final long serialVersionUID = 1352625729606404369L;
	private long id;
	private LostFind lostFindId;
	private String content;
	private SchoolBaseUser addUser;
	private String addTime;
	private String editTime;
	private int status;
	/**
	 * Boxed Double, so it can be null when unset, unlike status, which defaults to 0.
	 */
	private Double safeStatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public LostFind getLostFindId() {
		return lostFindId;
	}

	public void setLostFindId(LostFind lostFindId) {
		this.lostFindId = lostFindId;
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
	 * Calls ConverntUtils.converntUser with addUser and the fixed argument 4 each time and caches
	 * nothing; its get prefix lets tools that read getters treat it as a user property.
	 */
	public User getUser(){
		return ConverntUtils.converntUser(addUser, 4);
	}

	public LostFindComment() {
	}

	/**
	 * The parameters follow field order, so swapping addTime and editTime, both Strings, still
	 * compiles.
	 */
	public LostFindComment(long id, LostFind lostFindId, String content, SchoolBaseUser addUser, String addTime, String editTime, int status, Double safeStatus) {
		this.id = id;
		this.lostFindId = lostFindId;
		this.content = content;
		this.addUser = addUser;
		this.addTime = addTime;
		this.editTime = editTime;
		this.status = status;
		this.safeStatus = safeStatus;
	}
}
