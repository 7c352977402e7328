package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface YardActionsAdapterDelegate {

	/**
	 * position is the row; topOffset is the top of the tapped row's content within the list, in pixels.
	 */
	public void onYardActionsSelected(int position, int topOffset);
	
}
