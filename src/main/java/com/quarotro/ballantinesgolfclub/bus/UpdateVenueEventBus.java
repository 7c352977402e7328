package com.quarotro.ballantinesgolfclub.bus;

/**
 * A venue was recommended or unrecommended; updateDetailsList says whether it came from the
 * venue details.
 */
public class UpdateVenueEventBus {
    private int position;
    private boolean favourite;
    private boolean updateDetailsList;

    public UpdateVenueEventBus(int position, boolean favourite, boolean updateDetailsList) {
        this.position = position;
        this.favourite = favourite;
        this.updateDetailsList = updateDetailsList;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public boolean isUpdateDetailsList() {
        return updateDetailsList;
    }
}
