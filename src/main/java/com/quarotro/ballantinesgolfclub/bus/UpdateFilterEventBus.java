package com.quarotro.ballantinesgolfclub.bus;

/**
 * The venue filter changed.
 */
public class UpdateFilterEventBus {
}
