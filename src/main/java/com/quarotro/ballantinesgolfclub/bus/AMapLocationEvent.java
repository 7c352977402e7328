/*
 * Carries one location fix, set in the constructor and returned unchanged; there is no setter.
 */
package com.quarotro.ballantinesgolfclub.bus;

import com.amap.api.location.AMapLocation;

/**
 * A new location fix.
 */
public class AMapLocationEvent {
    private AMapLocation amapLocation;

    public AMapLocationEvent(AMapLocation amapLocation) {
        this.amapLocation = amapLocation;
    }

    public AMapLocation getAmapLocation() {
        return amapLocation;
    }
}
