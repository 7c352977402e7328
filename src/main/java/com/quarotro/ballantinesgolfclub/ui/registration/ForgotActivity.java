/*
 * Hosts the password-reset fragment and gives it two exits: close to leave, and goToDashboard
 * after a successful reset. The fragment is looked up by its tag first, so a recreated activity
 * reuses the retained instance instead of adding a second one. Back-button clicks go to the
 * fragment's goback, which steps back through the flow and closes the screen only from the first
 * step.
 */
package com.quarotro.ballantinesgolfclub.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.model.User;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;

public class ForgotActivity extends MainActivity implements View.OnClickListener {

    Fragment forgot_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        FragmentManager fm = getSupportFragmentManager();

        forgot_fragment = fm.findFragmentByTag("forgot_fragment");
        if (forgot_fragment == null) {
            forgot_fragment = new Forgot_Fragment();
            fm.beginTransaction().replace(R.id.container_forgot, forgot_fragment, "forgot_fragment").commit();
        }

    }

    public void close() {
        finish();
    }


    /**
     * Finishing after starting the dashboard takes this screen off the back stack.
     */
    public void goToDashboard(User user) {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                ((Forgot_Fragment) forgot_fragment).goback();
                break;

        }
    }
}
