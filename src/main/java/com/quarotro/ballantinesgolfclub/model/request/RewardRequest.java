/*
 * Plain mutable holder for one redeem call, filled through its setters and read through its
 * getters. It does no validation and links no field to another, so a caller building a physical
 * redeem must set the address fields itself.
 */
package com.quarotro.ballantinesgolfclub.model.request;

/**
 * A redeem call: the reward, its type (0 physical, 1 digital), the accepted terms, the session
 * token and, for a physical reward, the delivery address.
 */
public class RewardRequest {
    private int reward_id;
    /**
     * Stays 0 unless set, which the class comment counts as physical, so a digital redeem needs an
     * explicit 1.
     */
    private int reward_type;
    /**
     * Only a setter exists for this and for terms, so neither value can be read back through this
     * class.
     */
    private int digital_type;
    private boolean terms;
    private String token;
    /**
     * Like the other address fields it is null until set; nothing here requires it for a physical
     * reward.
     */
    private String address_1;
    private String address_2;
    private String town;
    private String postcode;
    private String phone;
    private String country;

    public int getReward_id() {
        return reward_id;
    }

    public void setReward_id(int reward_id) {
        this.reward_id = reward_id;
    }

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public void setDigital_type(int digital_type) {
        this.digital_type = digital_type;
    }

    public void setTerms(boolean terms) {
        this.terms = terms;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAddress_1() {
        return address_1;
    }

    public void setAddress_1(String address_1) {
        this.address_1 = address_1;
    }

    public String getAddress_2() {
        return address_2;
    }

    public void setAddress_2(String address_2) {
        this.address_2 = address_2;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
