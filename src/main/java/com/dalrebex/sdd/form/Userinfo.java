package com.dalrebex.sdd.form;

/**
 * The signed-in user: the server's login reply plus the QQ session it was made with.
 */
public class Userinfo {

	private String userId;
	private String nickName;
	private String headImg;
	/**
	 * An Integer, since ThinkRelease calls intValue() on it.
	 */
	private Integer experience;
	private String regTime;
	private String lastLoginTime;
	private String email;
	private String openId;
	private String token;
	/**
	 * QQ token lifetime in seconds as received at sign-in.
	 */
	private long expiresIn;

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

	public Integer getExperience() {
		return experience;
	}

	public void setExperience(Integer experience) {
		this.experience = experience;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
