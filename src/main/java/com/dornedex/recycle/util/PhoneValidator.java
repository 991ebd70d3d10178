/*
 * Accepts exactly 11 digits that start with 1 followed by 3 to 9; null, spaces or a +86 prefix
 * fail.
 */
package com.dornedex.recycle.util;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValid(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
