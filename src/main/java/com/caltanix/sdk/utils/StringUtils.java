/*
 * Forwards the response body and HTTP status unchanged to ParsingDataUtil.getErrorCode.
 */
package com.caltanix.sdk.utils;

import com.caltanix.sdk.internal.ParsingDataUtil;

public class StringUtils {
    public static int getErrorCode(String body, int httpStatus) {
        return ParsingDataUtil.getErrorCode(body, httpStatus);
    }
}
