package com.quarotro.ballantinesgolfclub.bus;

import com.quarotro.ballantinesgolfclub.model.request.UserRequest;

/**
 * A social account to register: the registration form fills itself from it.
 */
public class UserRegistrationEventBus {
    private UserRequest resquest;

    public UserRegistrationEventBus(UserRequest resquest) {
        this.resquest = resquest;
    }

    public UserRequest getResquest() {
        return resquest;
    }
}
