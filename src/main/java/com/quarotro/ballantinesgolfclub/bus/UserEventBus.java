/*
 * Wraps one UserRequest, set in the constructor and handed back as the same reference; there is no
 * setter.
 */
package com.quarotro.ballantinesgolfclub.bus;

import com.quarotro.ballantinesgolfclub.model.request.UserRequest;

/**
 * A login or registration to send.
 */
public class UserEventBus {
    private UserRequest resquest;

    public UserEventBus(UserRequest resquest) {
        this.resquest = resquest;
    }

    public UserRequest getResquest() {
        return resquest;
    }
}
