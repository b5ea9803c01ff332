/*
 * ActiveAndroid model for the "think_info" table: each annotated field maps to the column named in
 * its @Column. The getters and setters only read and write those fields, so rows are stored and
 * loaded through the save and query methods inherited from Model. Most values, including eloNum
 * and heat, are kept as text; only anonymity and experience are int columns.
 */
package com.dalrebex.sdd.form;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "think_info")
public class ThinkInfoDb extends Model {

	/**
	 * An ordinary column beside the row id that Model manages itself; nothing here marks it
	 * unique, so saving two objects with the same tid yields two rows.
	 */
	@Column(name = "tid")
	private String tid;
	@Column(name = "userId")
	private String userId;
	@Column(name = "username")
	private String username;
	@Column(name = "publishTime")
	private String publishTime;
	@Column(name = "imgUrl")
	private String imgUrl;
	@Column(name = "eloNum")
	private String eloNum;
	@Column(name = "sceneId")
	private String sceneId;
	@Column(name = "headimg")
	private String headimg;
	/**
	 * An unset int stays 0, so a new object saves 0 here unless a value is set.
	 */
	@Column(name = "anonymity")
	private int anonymity;
	@Column(name = "cont")
	private String cont;
	@Column(name = "heat")
	private String heat;
	@Column(name = "experience")
	private int experience;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getEloNum() {
		return eloNum;
	}

	public void setEloNum(String eloNum) {
		this.eloNum = eloNum;
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public int getAnonymity() {
		return anonymity;
	}

	public void setAnonymity(int anonymity) {
		this.anonymity = anonymity;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getHeat() {
		return heat;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}
}
