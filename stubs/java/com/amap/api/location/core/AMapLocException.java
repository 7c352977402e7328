// Stand-in for the AMap location SDK (not served): the error state of a fix (0 = no error).
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private final int mErrorCode;

    public AMapLocException() {
        mErrorCode = 0;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
