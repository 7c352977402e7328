/*
 * Mutable holder for a sign request. SignActivity.onEvent sends it to registration when
 * type_request equals type_registration and to login otherwise, and its login and register calls
 * build the POST body from these getters. The Weibo fields switch login from email and password to
 * the Weibo id and token.
 */
package com.quarotro.ballantinesgolfclub.model.request;

/**
 * A sign-in, registration or profile update: the member's details, the session token, and the
 * Weibo account when the member signs up with it. type_request says whether it is a login or a
 * registration.
 */
public class UserRequest {
    /**
     * Also the int default, so a request whose type is never set goes to login.
     */
    public static final int type_login = 0;
    public static final int type_registration = 1;

    private int type_request;
    private String email;
    private String password;
    private String name;
    private String middlename;
    private String lastname;
    private String country_code;
    /**
     * The birth date parts are strings, each left out of the registration body when null.
     */
    private String dob_d;
    private String dob_m;
    private String dob_y;
    /**
     * 1 male, 2 female; 0 until set.
     */
    private int gender;
    private String token;
    /**
     * When non-null, login sends weibo_id and weibo_token in place of email and password, and a
     * failed login with status 102 moves the request on to the registration form.
     */
    private String weiboId;
    private String weibo_token;
    /**
     * Boxed so null can mean absent; registration then leaves weibo_expire_date out, and otherwise
     * sends the number as text.
     */
    private Long weibo_expire_date;
    /**
     * This and googleId have getters but no setters in this class.
     */
    private String facebookId;
    private String googleId;

    public UserRequest() {
    }

    /**
     * Sets only email and password; type_request stays 0, so this is a login unless changed.
     */
    public UserRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public int getType_request() {
        return type_request;
    }

    public void setType_request(int type_request) {
        this.type_request = type_request;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getDob_d() {
        return dob_d;
    }

    public void setDob_d(String dob_d) {
        this.dob_d = dob_d;
    }

    public String getDob_m() {
        return dob_m;
    }

    public void setDob_m(String dob_m) {
        this.dob_m = dob_m;
    }

    public String getDob_y() {
        return dob_y;
    }

    public void setDob_y(String dob_y) {
        this.dob_y = dob_y;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Registration always sends gender as text, so a value never set goes out as 0.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public String getWeibo_token() {
        return weibo_token;
    }

    public void setWeibo_token(String weibo_token) {
        this.weibo_token = weibo_token;
    }

    public Long getWeibo_expire_date() {
        return weibo_expire_date;
    }

    public void setWeibo_expire_date(Long weibo_expire_date) {
        this.weibo_expire_date = weibo_expire_date;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }
}
