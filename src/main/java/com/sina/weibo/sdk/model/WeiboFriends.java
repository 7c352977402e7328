/*
 * Gson target for a friends-list response; only its users array is read.
 */
package com.sina.weibo.sdk.model;

import com.quarotro.ballantinesgolfclub.model.FriendUser;

import java.util.List;

public class WeiboFriends {
    public List<FriendUser> users;
}
