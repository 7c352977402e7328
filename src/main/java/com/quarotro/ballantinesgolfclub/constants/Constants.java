package com.quarotro.ballantinesgolfclub.constants;

import android.content.Context;

import com.quarotro.ballantinesgolfclub.R;

/**
 * Backend addresses.
 */
public class Constants {

    /**
     * The backend's host (string resource host) followed by the path, e.g. "/mobile-api/venues".
     */
    public static String getDomainWithUrl(Context ctx, String path) {
        return ctx.getString(R.string.host) + path;
    }
}
