/*
 * Callbacks for selecting, reporting and favouriting a tip row; the favourite callback also
 * carries a flag.
 */
package com.quarotro.ballantinesgolfclub.adapter.delegates;

public interface TipAdapterDelegate {
    public void onTipSelected(int position);

    public void onTipReport(int position);

    public void onTipFavourite(int position, boolean isFavorited);
}
