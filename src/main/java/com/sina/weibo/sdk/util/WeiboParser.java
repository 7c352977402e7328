/*
 * Converts Weibo JSON strings into app model objects with Gson and formats Unix-second timestamps
 * for display. The parse methods catch every exception, so a malformed payload never propagates to
 * the caller. A bad user payload yields null, while a bad friends payload yields an empty list.
 */
package com.sina.weibo.sdk.util;

import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sina.weibo.sdk.model.WeiboFriends;
import com.sina.weibo.sdk.utils.LogUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeiboParser {
    private static final String TAG = WeiboParser.class.getSimpleName();

    /**
     * Returns null when the JSON is malformed or the input is null, so callers must check before
     * use.
     */
    public static FriendUser parseWeiboUserInfo(String userInfoJsonString) {
        Gson gson = new GsonBuilder().create();
        FriendUser weiboUserInfo = null;
        try {
             weiboUserInfo = gson.fromJson(userInfoJsonString, FriendUser.class);
        } catch (Exception e) {
        }
        return weiboUserInfo;
    }

    /**
     * Never returns null: a parse failure, or a payload with no users array, leaves the empty list
     * created here.
     */
    public static List<FriendUser> parseWeiboFriends(String userFriendsJsonString) {
        Gson gson = new GsonBuilder().create();
        List<FriendUser> userFriends = new ArrayList<FriendUser>();
        try {
            WeiboFriends weiboFriends = gson.fromJson(userFriendsJsonString, WeiboFriends.class);
            if (weiboFriends != null && weiboFriends.users != null) {
                userFriends = weiboFriends.users;
            }

        } catch (Exception exception) {
            LogUtil.w(TAG, exception.toString());
        }
    	return userFriends;
    }

    /**
     * 格式化时间字符串
     * @param unixSeconds 时间
     * @return 返回dd/MM/yyyy HH:mm:ss 格式时间
     */
    public static String convertTime(long unixSeconds) {
        // Seconds are scaled to milliseconds for Date; 0 prints as 01/01/1970 00:00:00 in a UTC
        // time zone, and the output uses the device's default zone.
        Date date = new Date(unixSeconds * 1000);
        Format format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return format.format(date);
    }
}
