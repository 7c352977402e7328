/*
 * Callback giving the position of the venue chosen in a selection list.
 */
package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface SelectVenueAdapterDelegate {

    public void onVenueSelected(int position);

}
