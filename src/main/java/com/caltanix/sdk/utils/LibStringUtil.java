package com.caltanix.sdk.utils;

import java.util.regex.Pattern;

public class LibStringUtil {
    /**
     * The domain needs a dot and a letter ending of at least two characters, so "a@b" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * "1" alone fails because at least one dot is required.
     */
    private static final Pattern VERSION = Pattern.compile("^\\d+(\\.\\d+)+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** Whether the text is a dotted version of two or more numbers, such as "1.2" or "4.5.0". */
    public static boolean isMoreDigitVersion(String version) {
        return version != null && VERSION.matcher(version).matches();
    }
}
