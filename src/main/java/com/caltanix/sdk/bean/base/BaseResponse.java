package com.caltanix.sdk.bean.base;

import com.caltanix.sdk.webviewutil.CGSWebError;

/** A bridge answer: success "1" with a result, or "0" with an error. */
public class BaseResponse<T> {
    /**
     * result is set when success is "1", and error when it is "0".
     */
    public T result;
    public String success;
    public CGSWebError error;
}
