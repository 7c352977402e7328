/*
 * The constructor keeps the list reference, not a copy, so later changes to that list show through
 * getFriends.
 */
package com.quarotro.ballantinesgolfclub.bus;

import com.quarotro.ballantinesgolfclub.model.FriendUser;

import java.util.List;

/**
 * The member's Weibo friends arrived.
 */
public class UserFriendsEventBus {
    private List<FriendUser> friends;

    public UserFriendsEventBus(List<FriendUser> friends) {
        this.friends = friends;
    }

    public List<FriendUser> getFriends() {
        return friends;
    }
}
