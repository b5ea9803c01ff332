/*
 * Keeps the logged-in Userinfo in a static field, so every SessionUser instance sees the same
 * user; login state is just whether that field is non-null.
 */
package com.dalrebex.sdd;

import com.dalrebex.sdd.form.Userinfo;

public class SessionUser {
	
	public SessionUser(){
	}

	private static Userinfo sessionUser;
	
	public Userinfo getSessionUser() {
		return sessionUser;
	}

	public void setSessionUser(Userinfo sessionUser) {
		SessionUser.sessionUser = sessionUser;
	}
	
	public void clearSessionUser(){
		sessionUser = null;
	}
	
	public boolean getLoginState(){
		return sessionUser != null;
	}
	
	public String getCurrentLoginId(){
		return getLoginState() ? sessionUser.getUserId():null; 
	}
}
