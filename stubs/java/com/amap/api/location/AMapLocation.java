// Stand-in for the AMap location SDK (not served): a platform Location with AMap's extra getters.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private final AMapLocException mException = new AMapLocException();

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    /** The platform fix carries no address, so this is null. */
    public String getCountry() {
        return null;
    }

    /** The platform fix carries no address, so this is null. */
    public String getProvince() {
        return null;
    }
}
