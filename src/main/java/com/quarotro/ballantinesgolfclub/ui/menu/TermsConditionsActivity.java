/*
 * Shows the terms and conditions screen under the shared action bar, titled from R.string.tandc,
 * with only the back control visible. A click on the back control finishes the activity.
 */
package com.quarotro.ballantinesgolfclub.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

public class TermsConditionsActivity extends MainActivity implements View.OnClickListener {
	
	TermsConditionsFragment termsConditionsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);

		TextViewPlusRegularCondensed venue_title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
		venue_title.setText(getResources().getString(R.string.tandc));
		venue_title.setVisibility(View.VISIBLE);

		ImageView back_button = (ImageView) findViewById(R.id.back_button);
		back_button.setVisibility(View.VISIBLE);

		ImageView action_close = (ImageView) findViewById(R.id.action_close);
		action_close.setVisibility(View.GONE);
		
		// findFragmentByTag returns null unless a fragment with this tag is already registered
		// with the manager.
		termsConditionsFragment = (TermsConditionsFragment) getSupportFragmentManager().findFragmentByTag("TermsConditionsFragment");
	}

	@Override
	public void onClick(View v) {

		// Only the back control acts; any other id falls through to the empty default.
		switch (v.getId()) {

		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
