/*
 * Keeps the logged-in account in shared preferences and announces login, logout and account
 * changes through broadcasts with the action strings below. saveUserInfo and getUserInfo map
 * UserInfo fields to fixed keys, and checkLogin treats a non-empty stored token as logged in.
 * sendLoginOut clears the stored fields and cookies, then broadcasts.
 */
package com.alsania.peisong.ui.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsania.peisong.Model.UserInfo;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;

public class AccountCenter {
    public static String ACTION_LOGIN_SUCCESSS = "com.alsania.peisong_action_login_success";
    public static String ACTION_LOGIN_OUT = "com.alsania.peisong_action_login_out";
    public static String ACTION_ACCOUNT_UPDATE = "com.alsania.peisong_action_account_update";

    public static boolean checkLogin(Context context) {
        // getUserInfo builds a new object on every call, so the result rests on whether the
        // "token" key holds a non-empty value.
        UserInfo bean = getUserInfo(context);
        if (bean == null) {
            return false;
        }
        return !TextUtils.isEmpty(bean.getTicket());
    }

    public static void saveUserInfo(Context ctx, UserInfo userInfo) {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(ctx);
        // The ticket is stored under "token", the key that other screens read. userInfo.getUser()
        // must not be null here.
        sp.putString("device_id",userInfo.getDevice_id());
        sp.putString("token", userInfo.getTicket());

        sp.putString("name",userInfo.getUser().getName());
        sp.putString("phone",userInfo.getUser().getPhone());
    }

    public static UserInfo getUserInfo(Context ctx) {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(ctx);
        UserInfo userInfo = new UserInfo();

        userInfo.setDevice_id(sp.getString("device_id"));
        UserInfo.UserBean userBean = new UserInfo.UserBean();
        userInfo.setTicket(sp.getString("token"));
        userBean.setName(sp.getString("name"));
        userBean.setPhone(sp.getString("phone"));
        userInfo.setUser(userBean);

        return userInfo;
    }

    private static void clearUserInfo(Context ctx) {
        SharedPreferencesUtil.getInstance(ctx).clear();
    }

    public static void sendLoginSuccess(Context ctx, UserInfo bean) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGIN_SUCCESSS);
        // setPackage limits delivery to receivers in this app. The bean travels as the "_info"
        // extra.
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("_info", bean);
        ctx.sendBroadcast(intent);
    }

    public static void accountUpdate(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ACCOUNT_UPDATE);
        // No target package is set here, unlike sendLoginSuccess.
        ctx.sendBroadcast(intent);
    }

    public static void sendLoginOut(Context ctx) {
        // Stored fields and cookies are cleared before the broadcast, so any receiver that calls
        // checkLogin gets false.
        clearUserInfo(ctx);
        AsyncHttpUtils.clearCookie(ctx);
        ctx.sendBroadcast(new Intent(ACTION_LOGIN_OUT));
    }

}
