package com.quarotro.ballantinesgolfclub.model;

import java.util.HashMap;

/**
 * The friends picked for an invite: email addresses and Weibo ids, each map keyed by the address
 * or id.
 */
public class InvitedFriends {
    HashMap<String, String> email = new HashMap<String, String>();
    HashMap<String, String> weibo_ids = new HashMap<String, String>();

    public HashMap<String, String> getEmail() {
        return email;
    }

    public HashMap<String, String> getWeibo_ids() {
        return weibo_ids;
    }
}
