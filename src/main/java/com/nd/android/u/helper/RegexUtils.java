/*
 * Tests whether a string is an optional minus sign followed only by digits; null and empty strings
 * give false.
 */
package com.nd.android.u.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	public static boolean isNumeric(String str) {

		boolean isNumer = false;

		if (str == null || "".equals(str)) {
			return isNumer;
		}

		Pattern pattern = Pattern.compile("-?[0-9]*");

		Matcher isNum = pattern.matcher(str);

		return isNum.matches();
	}
}
