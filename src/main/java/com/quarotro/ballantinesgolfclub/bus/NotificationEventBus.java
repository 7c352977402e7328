package com.quarotro.ballantinesgolfclub.bus;

/**
 * A notification was opened while a screen of the app is in front.
 */
public class NotificationEventBus {
    private int notificationType;

    public NotificationEventBus(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getNotificationType() {
        return notificationType;
    }
}
