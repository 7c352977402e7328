/*
 * Callback for a tapped medal; MedalsAdapter passes the image view, the position and 1.
 */
package com.quarotro.ballantinesgolfclub.adapter.delegates;

import android.view.View;

public interface MedalAdapterDelegate {

    public void onMedalSelected(View v, int position, long id);

}
