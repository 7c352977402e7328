package com.quarotro.ballantinesgolfclub.bus;

/**
 * The member's profile was saved.
 */
public class UserUpdatedEventBus {
}
