package com.dalrebex.sdd.util;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * Callers pass String.valueOf results, so a missing value arrives as the text "null". null,
	 * "", blank text and "null" all count as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || str.equals("null");
	}

	/**
	 * True when the text holds at least one non-whitespace character.
	 */
	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
