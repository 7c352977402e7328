/*
 * Callbacks for selecting or favouriting a venue row; the favourite callback carries a flag.
 */
package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface VenueAdapterDelegate {

    public void onVenueSelected(int position);

    public void onVenueFavourite(int position, boolean isFavorited);

}
