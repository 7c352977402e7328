/*
 * Launch screen that decides where a user goes first. onCreate records any push-notification type
 * from the intent, sends analytics and requests the current app version. If a token session
 * exists, it starts a background task that waits three seconds and posts GOTO_MAIN to
 * splash_handler; otherwise it shows the join and login buttons. handleMessage turns GOTO_MAIN
 * into a version check, which either opens the tutorial or dashboard or sends block and warning
 * messages to mHandler. The activity finishes right after starting the next screen, and onDestroy
 * stops a pending delay.
 */
package com.quarotro.ballantinesgolfclub.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.notifications.NotificationUtils;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.registration.SignActivity;
import com.quarotro.ballantinesgolfclub.ui.tutorial.TutorialActivity;
import com.quarotro.ballantinesgolfclub.utils.PrefUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;

public class SplashActivity extends ConnectionActivity {

	public Context ctx;

	RelativeLayout register, login;
	TextViewPlus splash_already_member;
	Handler splash_handler;
	SplashScreenTask splash_task;
	/**
	 * Set in onCreate when the launch intent carries the push-notification key; the type stays -1
	 * otherwise, and gotoHomePage then adds no type extra.
	 */
	boolean coming_from_notification = false;

	int coming_from_notification_type = -1;
	/**
	 * The what code the splash task posts; handleMessage acts on it, and onDestroy removes it
	 * again.
	 */
	public final int GOTO_MAIN = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key's presence alone marks a notification launch; Bundle.getInt gives 0, not -1, if
		// the stored value is not an int.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION) != null) {
			coming_from_notification = true;
			coming_from_notification_type = getIntent().getExtras().getInt(
					NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION);
		}
		
		DbiAnalytics.initScreenTrack(this);
		// Location is sent only when the application already holds one.
		if (app.getAMapLocation() != null) {
			DbiAnalytics.trackLocation(app.getAMapLocation());
		}
		DbiAnalytics.sendScreenView("Home Welcome");

		setContentView(R.layout.activity_splash);
		// Created on the main thread with this activity as callback, so GOTO_MAIN sent from the
		// background task is handled in handleMessage on the main thread.
		splash_handler = new Handler(this); 
		ctx = this;

		register = (RelativeLayout) findViewById(R.id.splash_join_button);
		login = (RelativeLayout) findViewById(R.id.splash_login_button);
		splash_already_member = (TextViewPlus) findViewById(R.id.splash_already_member);

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DbiAnalytics.trackAction("ExistingMemberClicked");
				goToRegisterSign(1);
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DbiAnalytics.trackAction("JoinTheClubClicked");
				goToRegisterSign(2);
			}
		});
		
		// Every launch asks for the current app version. Without a session the answer is applied at
		// once; with one, CheckVersionAndGotoHomePage reads it after the splash delay.
		callServiceGetAndroidVersion(Constants.getDomainWithUrl(this, "/mobile-api/android-version"));

		if (SharedPreferenceUtils.hasTokenSession(this)) {
			splash_task = new SplashScreenTask();
			splash_task.execute();

		} else {
			showsignOptions();
		}
	}

	public void showsignOptions() {
		login.setVisibility(View.VISIBLE);
		register.setVisibility(View.VISIBLE);
		splash_already_member.setVisibility(View.VISIBLE);
	}

	// type 1 = login, type 2 = registration
	public void goToRegisterSign(int type) {
		Intent new_users_intent = new Intent(this, SignActivity.class);
		// Any type other than 1 or 2 starts SignActivity without an action_type extra.
		if (type == 1) {
			new_users_intent.putExtra("action_type", TYPE_LOGIN);
		} else if (type == 2) {
			new_users_intent.putExtra("action_type",
					TYPE_REGISTRATION);
		}
		startActivity(new_users_intent);
		// Finishing removes the splash from the back stack, so Back from the sign screen does not
		// return here.
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GOTO_MAIN:
			CheckVersionAndGotoHomePage();
			break;
		case WARNING_VERSION_APP:
			// minor app update available
			if (!isMessageShowing()) {
				// Set before showing, so a second warning does not stack another dialog. The dialog
				// cannot be cancelled, and its button proceeds only if the token session still
				// exists.
				setMessageShowing(true);
				AlertDialog.Builder alert = new AlertDialog.Builder(
						SplashActivity.this)
				.setTitle(
						getResources().getString(
								R.string.app_update_title))
				.setCancelable(false)
				.setMessage(
						getResources().getString(
								R.string.app_update_minor_message))

				.setNeutralButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (SharedPreferenceUtils
										.hasTokenSession(getApplicationContext())) {
									gotoHomePage();
								}

							}
						});
				alert.show();
			}

			break;

		default:
			break;
		}
		// Every message, GOTO_MAIN and the warning included, is also passed to the parent's
		// handleMessage, and its result is returned.
		return super.handleMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationUtils.cancelAlarm(getApplicationContext());

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A splash left before its delay ends opens nothing.
		if (splash_task != null) {
			splash_task.cancel(true);
		}
		// Removes a GOTO_MAIN that was already queued because the delay ran out but the message
		// had not yet been handled.
		splash_handler.removeMessages(GOTO_MAIN);
	}

	public void CheckVersionAndGotoHomePage() {
		// Only with neither old-version flag set does the user go on at once; after a warning, the
		// dialog's button reaches gotoHomePage later.
		if ((!isApp_blocked_old_version()) && (!isApp_warning_old_version())) {
			gotoHomePage();
		} else {
			// When both flags are set, both messages are sent: BLOCK_VERSION_APP first, then
			// WARNING_VERSION_APP.
			if (isApp_blocked_old_version()) {
				mHandler.sendEmptyMessage(BLOCK_VERSION_APP);
			}
			if (isApp_warning_old_version()) {
				mHandler.sendEmptyMessage(WARNING_VERSION_APP);
			}
		}
	}

	public void gotoHomePage() {
		// The tutorial is shown when checkIfTutorialFirstTime returns false, unless the launch
		// came from a notification, which always goes to the dashboard.
		if (!checkIfTutorialFirstTime() && !coming_from_notification) {
			Intent i = new Intent(this, TutorialActivity.class);
			i.putExtra("start_login", false);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(this, DashboardActivity.class);
			if (coming_from_notification) {
				// A notification launch with type 3 passes 3 on; a type of -1 passes nothing, so
				// the dashboard sees no type key.
				if (coming_from_notification_type != -1) {
					i.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION,
							coming_from_notification_type);
				}
			}
			i.putExtra("start_login", false);
			startActivity(i);
			finish();
		}
	}
	/**
	 * Waits on a worker thread and then posts GOTO_MAIN; it returns no result and has no
	 * onPostExecute, so the handler message is its only way to reach the UI.
	 */
	class SplashScreenTask extends AsyncTask<Void, Void, Void> { // SPLASH TASK 

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(3000);
				splash_handler.sendEmptyMessage(GOTO_MAIN);
			} catch (InterruptedException e) {
				// cancel(true) from onDestroy interrupts the sleep and lands here, so GOTO_MAIN is
				// not sent.
				e.printStackTrace();
			}
			return null;

		}

	}

	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Stores the app versionCode in the application's preferences.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		int appVersion = getAppVersion(context);
		PrefUtils.setAppVersion(this, appVersion);
	}

}
