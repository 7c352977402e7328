/*
 * Callbacks for the view, collect and report actions on a reward row, each given the row position.
 */
package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface RewardAdapterDelegate {

    public void onViewRewardSelected(int position);

    public void onCollectRewardSelected(int position);

    public void onReportRewardSelected(int position);

}
