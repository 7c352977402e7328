/*
 * Holds the parameters of an invite request: a token string, a type string, the invited friends
 * object and a refresh flag. Each is exposed by a getter and setter with no checks.
 */
package com.quarotro.ballantinesgolfclub.model.request;

import com.quarotro.ballantinesgolfclub.model.InvitedFriends;

public class InviteRequest {
    private String token;
    private String type;

    /**
     * Unlike the other fields, this one has no access modifier, so classes in the same package can
     * also read or set it directly.
     */
    InvitedFriends invitedFriends;

    private boolean refresh;

    public InvitedFriends getInvitedFriends() {
        return invitedFriends;
    }

    public void setInvitedFriends(InvitedFriends invitedFriends) {
        this.invitedFriends = invitedFriends;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }



    public boolean isRefresh() {
        return refresh;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
