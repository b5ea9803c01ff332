package com.dalrebex.sdd.form;

/**
 * Reply envelope of every request: {"state": "0", "message": "...", "body": ...}. Read into the
 * raw class, body holds what Jackson builds for untyped JSON (LinkedHashMap, ArrayList, ...).
 */
public class Resp<T> {

	private String state;
	private String message;
	private T body;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getBody() {
		return body;
	}

	public void setBody(T body) {
		this.body = body;
	}
}
