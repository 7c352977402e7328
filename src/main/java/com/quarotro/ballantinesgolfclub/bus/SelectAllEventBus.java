/*
 * Holds a page number, a select-all flag and a network name, all fixed at construction. The page
 * has no getter, so readers see only the flag and the network.
 */
package com.quarotro.ballantinesgolfclub.bus;

/**
 * Select or unselect every friend of one network's page.
 */
public class SelectAllEventBus {
    private int page;
    private boolean selectedall;
    private String network;

    public SelectAllEventBus(int page, boolean selectedall, String network) {
        this.page = page;
        this.selectedall = selectedall;
        this.network = network;
    }

    public boolean isSelectedall() {
        return selectedall;
    }

    public String getNetwork() {
        return network;
    }
}
