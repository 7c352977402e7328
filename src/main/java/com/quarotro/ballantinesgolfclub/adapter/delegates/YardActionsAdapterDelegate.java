package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface YardActionsAdapterDelegate {

	/**
	 * position is the row; flag tells callers and implementers which action it was.
	 */
	public void onYardActionsSelected(int position, int flag);
	
}
