// Stand-in for the Baidu map SDK's BaiduMapNavigation: navigation is done by the Baidu map app (or its web
// page), which this host lacks, so opening a navigation always fails with BaiduMapAppNotSupportNaviException.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

    /** The web fallback can't be reached from here either; the setting changes nothing. */
    public static void setSupportWebNavi(boolean support) {
    }

    public static void openBaiduMapBikeNavi(NaviParaOption para, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("no Baidu map app to navigate with");
    }
}
