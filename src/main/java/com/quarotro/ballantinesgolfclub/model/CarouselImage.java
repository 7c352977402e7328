package com.quarotro.ballantinesgolfclub.model;

import java.io.Serializable;

/**
 * One image of a venue's carousel; url is relative to the host.
 */
public class CarouselImage implements Serializable {
    String url;

    public CarouselImage() {
    }

    public CarouselImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
