package com.wellavan.lightapp.kehu.util;

import java.util.regex.Pattern;

/** 正则校验 */
public class RegexpUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** 校验邮箱格式；邮箱为选填项，未填写时视为有效 */
	public static boolean validateEmail(String email) {
		if (email == null || email.trim().length() == 0) {
			return true;
		}
		return EMAIL.matcher(email.trim()).matches();
	}
}
