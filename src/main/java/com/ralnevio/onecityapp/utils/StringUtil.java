package com.ralnevio.onecityapp.utils;

import java.util.List;

public class StringUtil {

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isNullWithTrim(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True for a null list and a list without elements.
	 */
	public static boolean isNULLorEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
