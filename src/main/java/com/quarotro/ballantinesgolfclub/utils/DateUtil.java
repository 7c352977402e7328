package com.quarotro.ballantinesgolfclub.utils;

import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * Whole hours from start to end; negative when end is before start.
     */
    public static long hoursDiff(Date start, Date end) {
        return (end.getTime() - start.getTime()) / (60 * 60 * 1000);
    }

    /**
     * The current date and time.
     */
    public static Date newDate() {
        return new Date();
    }
}
