/*
 * Process-wide mutable state shared through static fields. LoginActivity fills the server address,
 * company code and the logged-in user's fields, and other code reads them when it builds requests.
 * clearUserInfo resets the user fields and the vehicle-track flags to their defaults. It removes
 * only the saved password, so the username stays remembered for the next login.
 */
package com.solririx.msy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置: 服务器地址、接口密钥和登录用户的信息
 */
public class Config {
    /** SharedPreferences 文件名, NetSetActivity 和登录页都用它 */
    public static final String PREFS = "com.solririx.msy";
    //服务器地址(不带结尾的 "/"), 登录页从 SharedPreferences 的 server_address 或 R.string.server_address 读取
    public static String SERVER_ADDRESS = "http://127.0.0.1:8080";
    //企业编码
    public static String COMPANY_CODE = "";
    //接口 data 字段的 DES 密钥
    public static String INTERFACE_KEY = "msy@2018";
    //百度 OCR 的 key 和 secret
    public static String ak = "";
    public static String sk = "";

    //登录用户
    public static String U_ID = "";
    public static String U_CODE = "";
    public static String U_PASS = "";
    public static String U_NAME = "";
    public static String U_Menu = "[]";
    public static String COMPANYID = "";
    public static String DATABASENAME = "";
    public static boolean OFFLINE_LOGIN = false;

    //当前货场
    public static String HCID = "";
    public static String HCNAME = "";
    public static String YARDID = "";

    //车辆轨迹权限
    public static boolean QY_CG_GPS = false;
    public static boolean QY_XS_GPS = false;
    public static boolean QY_ZCD_GPS = false;

    /**
     * 注销: 忘记登录的用户和记住的密码
     */
    public static void clearUserInfo(Activity activity) {
        // HCID, HCNAME, YARDID and the server settings are left unchanged.
        U_ID = "";
        U_CODE = "";
        U_PASS = "";
        U_NAME = "";
        U_Menu = "[]";
        COMPANYID = "";
        DATABASENAME = "";
        OFFLINE_LOGIN = false;
        QY_CG_GPS = false;
        QY_XS_GPS = false;
        QY_ZCD_GPS = false;
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so a LoginActivity restarted right afterwards already sees
        // the password gone.
        sp.edit().remove("password").commit();
    }
}
