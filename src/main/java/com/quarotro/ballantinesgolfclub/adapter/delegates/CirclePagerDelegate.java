/*
 * Callback that reports the page position a circle pager changed to.
 */
package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface CirclePagerDelegate {
    public void onChange(int position);
}
