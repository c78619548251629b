/*
 * Exception carrying the message and numeric code of a forbidden reply; the code stays 0 until
 * setCode assigns it.
 */
package com.redmadrobot.geometria.api.impl;

import org.springframework.social.ApiException;

public class ForbiddenException extends ApiException {
    private static final long serialVersionUID = 1L;
    int mCode;

    public ForbiddenException(String message) {
        super(message);
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

}
