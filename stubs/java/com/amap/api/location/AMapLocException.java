// Stand-in for AMap location SDK's location error (not served by any registry): the error code of
// a fix, 0 when the fix is good.
package com.amap.api.location;

public class AMapLocException extends Exception {

    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
