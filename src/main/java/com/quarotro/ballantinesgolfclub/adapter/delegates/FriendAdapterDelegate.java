/*
 * Callback telling the owner which friend row was toggled and its new state.
 */
package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface FriendAdapterDelegate {
    public void onFriendSelected(int position, boolean isSelected);
}
