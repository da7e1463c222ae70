/*
 * Application entry point that on startup sets up Volley, xUtils and Universal Image Loader, then
 * installs the crash handler. It also holds app-wide static state shared between screens: the
 * context and instance, login data, location and cached counts.
 */
package com.example.tanbo.activity;

import Utils.ActivityManager;
import Utils.UnCeHandler;

import android.app.Application;
import android.content.Context;

import bean.MyData;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import volley_data.RequestManager;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getContext() returns null before that.
     */
    private static Context context;

    private static MyApplication instance;

    // 登录用户（0 = 未登录）与头像
    public static int uid;
    public static String head = "";
    public static MyData myData;

    // 定位
    public static double latitude, longitude;

    // 商品数量，-1 = 尚未获取
    public static int merchants_online = -1, merchants_offline = -1, merchants_appointment = 0, spe = -1;
    public static int area_online = -1, area_offline = -1, area_spe = -1;

    public static int me_popId, news_parentId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        RequestManager.initVolley(this);
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Installed after the libraries are initialized, so UnCeHandler records whatever default
        // handler is in place at this moment as its fallback.
        Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
    }

    public static Context getContext() {
        return context;

    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyData getMyData() {
        return myData;
    }

    public static void setMyData(MyData data) {
        myData = data;
    }

    // 关闭所有界面并结束进程
    public void exit() {
        // Called by UnCeHandler after it schedules the restart alarm.
        ActivityManager.getActivityManager(null).exit();
    }
}
