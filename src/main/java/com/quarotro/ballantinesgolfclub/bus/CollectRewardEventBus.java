package com.quarotro.ballantinesgolfclub.bus;

import com.quarotro.ballantinesgolfclub.model.Reward;

/**
 * A reward was collected: either its position in the available list with the confirmation email,
 * or the collected reward itself.
 */
public class CollectRewardEventBus {
    private Reward reward;
    private Integer pos;
    private String email;
    private boolean refresh;

    public CollectRewardEventBus(Reward reward) {
        this.reward = reward;
    }

    public CollectRewardEventBus(Integer pos, String email) {
        this.pos = pos;
        this.email = email;
    }

    public Reward getReward() {
        return reward;
    }

    public Integer getPos() {
        return pos;
    }

    public String getEmail() {
        return email;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
