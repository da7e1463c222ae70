// Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: no map app can navigate here.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
