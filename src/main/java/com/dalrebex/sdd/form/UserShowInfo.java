/*
 * ActiveAndroid model for the "user_show_info" table, built from annotated fields and plain
 * accessors. Several column names are lower-case forms of the field names: userId is stored as
 * "userid", nickName as "nickname", headImg as "headimg" and regTime as "regtime". Query clauses
 * written as strings must therefore use the annotation names. experience and attention are int
 * columns; everything else is text.
 */
package com.dalrebex.sdd.form;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "user_show_info")
public class UserShowInfo extends Model {

	/**
	 * Not declared unique, so saving a fresh object for a user already stored adds another row
	 * rather than replacing the first.
	 */
	@Column(name = "userid")
	private String userId;
	@Column(name = "nickname")
	private String nickName;
	@Column(name = "headimg")
	private String headImg;
	@Column(name = "experience")
	private int experience;
	@Column(name = "regtime")
	private String regTime;
	@Column(name = "guanzhu")
	private String guanzhu;
	@Column(name = "tingzhong")
	private String tingzhong;
	@Column(name = "fabiao")
	private String fabiao;
	@Column(name = "rentong")
	private String rentong;
	@Column(name = "shoucang")
	private String shoucang;
	@Column(name = "pinglun")
	private String pinglun;
	/**
	 * Defaults to 0 on a new object, like experience.
	 */
	@Column(name = "attention")
	private int attention;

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

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getGuanzhu() {
		return guanzhu;
	}

	public void setGuanzhu(String guanzhu) {
		this.guanzhu = guanzhu;
	}

	public String getTingzhong() {
		return tingzhong;
	}

	public void setTingzhong(String tingzhong) {
		this.tingzhong = tingzhong;
	}

	public String getFabiao() {
		return fabiao;
	}

	public void setFabiao(String fabiao) {
		this.fabiao = fabiao;
	}

	public String getRentong() {
		return rentong;
	}

	public void setRentong(String rentong) {
		this.rentong = rentong;
	}

	public String getShoucang() {
		return shoucang;
	}

	public void setShoucang(String shoucang) {
		this.shoucang = shoucang;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

}
