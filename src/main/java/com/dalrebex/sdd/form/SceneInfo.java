/*
 * Maps one row of the scene_info table through ActiveAndroid: each field is stored in the column
 * its @Column annotation names, and the getters and setters only read and write the fields. Every
 * column holds text, version and experience included, so a number read from them must be parsed
 * first.
 */
package com.dalrebex.sdd.form;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A cached scene. Rows are looked up by the "sid" column (the server's scene id).
 */
@Table(name = "scene_info")
public class SceneInfo extends Model {

	/**
	 * The server's scene id, kept in its own column apart from the row id that Model supplies;
	 * lookups by sid use this column name, so renaming it in the annotation changes both the table
	 * and those queries.
	 */
	@Column(name = "sid")
	private String sid;
	@Column(name = "imgUrl")
	private String imgUrl;
	@Column(name = "state")
	private String state;
	@Column(name = "version")
	private String version;
	@Column(name = "experience")
	private String experience;
	@Column(name = "title")
	private String title;
	@Column(name = "imgSmall")
	private String imgSmall;
	@Column(name = "imgGauss")
	private String imgGauss;
	@Column(name = "cont")
	private String cont;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgSmall() {
		return imgSmall;
	}

	public void setImgSmall(String imgSmall) {
		this.imgSmall = imgSmall;
	}

	public String getImgGauss() {
		return imgGauss;
	}

	public void setImgGauss(String imgGauss) {
		this.imgGauss = imgGauss;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}
}
