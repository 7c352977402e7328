/*
 * Holds two separate flags fixed at construction; nothing stops both being true or both false, so
 * a reader checks each one.
 */
package com.quarotro.ballantinesgolfclub.bus;

/**
 * Starts or stops the tutorial's feedback animation.
 */
public class AnimationTutorialBus {
    private boolean start;
    private boolean stop;

    public AnimationTutorialBus(boolean start, boolean stop) {
        this.start = start;
        this.stop = stop;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isStop() {
        return stop;
    }
}
