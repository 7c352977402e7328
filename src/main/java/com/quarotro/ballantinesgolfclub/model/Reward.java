/*
 * Holds one reward. Of the backend fields, only collected and email_user have setters, while the
 * three local download fields each have a getter and a setter. No method checks the fields against
 * each other, so a reward can be marked both downloading and finishdownloaded at once.
 */
package com.quarotro.ballantinesgolfclub.model;

/**
 * A member reward as the backend sends it. downloading, progress and finishdownloaded are local
 * state of a digital reward's download, not sent by the backend.
 */
public class Reward {
    String id;
    String title;
    String description;
    String image;
    /**
     * An int, so it reads 0 when never set.
     */
    int yards_required;
    boolean available;
    boolean collected;
    /**
     * 0 physical, 1 digital.
     */
    int reward_type;
    /**
     * 0 video, 1 image.
     */
    int digital_type;
    /**
     * url and fileName have no setters, so they keep the values filled at creation.
     */
    String url;
    String fileName;
    String email_user;
    boolean downloading;
    /**
     * Nothing bounds this value; its range is whatever the caller stores.
     */
    int progress;
    boolean finishdownloaded;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getYards_required() {
        return yards_required;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public int getReward_type() {
        return reward_type;
    }

    public int getDigital_type() {
        return digital_type;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getEmail_user() {
        return email_user;
    }

    public void setEmail_user(String email_user) {
        this.email_user = email_user;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isFinishdownloaded() {
        return finishdownloaded;
    }

    public void setFinishdownloaded(boolean finishdownloaded) {
        this.finishdownloaded = finishdownloaded;
    }
}
