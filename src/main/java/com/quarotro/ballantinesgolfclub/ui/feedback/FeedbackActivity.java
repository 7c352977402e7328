/*
 * Hosts the feedback screen: it reads a ResponseAction from the launching intent's extras under
 * KEY_ACTIONS_FEEDBACK and puts a FeedbackFragment built from it into feedback_container. It
 * adjusts the action-bar views from its layout so that only the back button is shown. The back
 * button and the back key both finish the activity instead of popping the fragment.
 */
package com.quarotro.ballantinesgolfclub.ui.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

public class FeedbackActivity extends MainActivity implements View.OnClickListener{

    ParserActionUtils.ResponseAction action;
    Context ctx;
    public final String KEY_ACTIONS_FEEDBACK = "actions_feedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ctx = this;

        // The title is cleared and hidden, the back button shown and the close action removed.
        TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
        title.setText("");
        title.setVisibility(View.INVISIBLE);
        ImageView close = (ImageView) findViewById(R.id.back_button);
        close.setVisibility(View.VISIBLE);
        ImageView closeact = (ImageView) findViewById(R.id.action_close);
        closeact.setVisibility(View.GONE);

        // With no extras, action stays null and the fragment is built with a null action, which
        // FeedbackFragment.onCreateView dereferences.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            action = getBundle(getIntent().getExtras());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.feedback_container, FeedbackFragment.newInstance(action));
        // The transaction goes on the back stack, but onBackPressed finishes the activity, so the
        // back key never pops it.
        ft.addToBackStack("FeedbackFragment");
        ft.commit();
    }

    public ParserActionUtils.ResponseAction getBundle(Bundle bundle){
        // Besides returning the action, this also stores it in the action field.
        action = (ParserActionUtils.ResponseAction) bundle.getSerializable(KEY_ACTIONS_FEEDBACK);
        return action;
    }

    @Override
    public void onClick(View v) {
        // Only back_button is handled; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing directly skips the back-stack entry added in onCreate, so a single back press
        // closes the whole screen.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The references are dropped once the activity is destroyed.
        action = null;
        ctx = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
