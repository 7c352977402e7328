package com.quarotro.ballantinesgolfclub.model;

/**
 * A friend to invite: a Weibo user (Gson fills idstr, name and profile_image_url from the Weibo
 * JSON) or a device contact (name and email). selected is the pick in the invite list.
 */
public class FriendUser {
    public String idstr;
    public String name;
    public String profile_image_url;
    String email;
    boolean selected;

    public String getIdstr() {
        return idstr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
