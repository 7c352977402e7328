/*
 * Holds one member's profile with a getter for every field. Only the three date-of-birth parts
 * have setters, so every other field keeps the value filled at creation. No method checks or
 * derives a value.
 */
package com.quarotro.ballantinesgolfclub.model;

import java.io.Serializable;

/**
 * The member as the backend sends it. The profile's "dob" is an object read by hand into
 * dob_day, dob_month and dob_year, so there is no field named dob.
 */
public class User implements Serializable {
    String id;
    String name;
    String midlename;
    String lastname;
    String email;
    String country_code;
    /**
     * 1 male, 2 female.
     */
    int gender;
    String token;
    String badge_name;
    String badge_id;
    /**
     * The birth date is split into three strings. Nothing here checks that they form a real date
     * or that all three are set, so a reader must handle any of them being null.
     */
    String dob_day;
    String dob_month;
    String dob_year;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMidlename() {
        return midlename;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry_code() {
        return country_code;
    }

    /**
     * Returns 0 when the gender was never set, a value outside the two listed.
     */
    public int getGender() {
        return gender;
    }

    public String getToken() {
        return token;
    }

    public String getBadge_name() {
        return badge_name;
    }

    public String getBadge_id() {
        return badge_id;
    }

    public String getDob_day() {
        return dob_day;
    }

    public void setDob_day(String dob_day) {
        this.dob_day = dob_day;
    }

    public String getDob_month() {
        return dob_month;
    }

    public void setDob_month(String dob_month) {
        this.dob_month = dob_month;
    }

    public String getDob_year() {
        return dob_year;
    }

    public void setDob_year(String dob_year) {
        this.dob_year = dob_year;
    }
}
