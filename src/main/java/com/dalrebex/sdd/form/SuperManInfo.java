/*
 * Maps one row of the super_man_info table through ActiveAndroid, each field stored under the
 * column its @Column annotation names; the getters and setters hold no logic.
 */
package com.dalrebex.sdd.form;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A cached row of the recommended user list. Rows are looked up by the "userid" column.
 */
@Table(name = "super_man_info")
public class SuperManInfo extends Model {

	@Column(name = "userid")
	private String userId;
	@Column(name = "nickname")
	private String nickName;
	@Column(name = "headimg")
	private String headImg;
	@Column(name = "experience")
	private String experience;
	/**
	 * Kept as an int column rather than a boolean, so whatever number is set is stored and
	 * returned unchanged; nothing here limits it to 0 or 1.
	 */
	@Column(name = "isfans")
	private int isFans;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public int getIsFans() {
		return isFans;
	}

	public void setIsFans(int isFans) {
		this.isFans = isFans;
	}
}
