package com.quarotro.ballantinesgolfclub.bus;

/**
 * The network connection came or went.
 */
public class ConnectionEventBus {
    private boolean connection;

    public ConnectionEventBus(boolean connection) {
        this.connection = connection;
    }

    public boolean isConnection() {
        return connection;
    }
}
