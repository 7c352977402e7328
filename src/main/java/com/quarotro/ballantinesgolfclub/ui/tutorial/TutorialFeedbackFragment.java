/*
 * Shows the tutorial's feedback page: the stored badge name, a fixed yard count with its message,
 * and five stacked image layers that rotate. onCreateView inflates the layout and fills the text.
 * onResume starts a background task that loads four endlessly repeating animations into static
 * fields, then builds the five centred image views on the UI thread. Start and stop arrive as
 * AnimationTutorialBus events through EventBus and are routed to startAnimations and
 * stopAnimations. Starting needs a finished load, because the image views and animations are null
 * before it.
 */
package com.quarotro.ballantinesgolfclub.ui.tutorial;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.bus.AnimationTutorialBus;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

import de.greenrobot.event.EventBus;

public class TutorialFeedbackFragment extends Fragment{

	TextViewPlusRegularCondensed num_yards_feedback, feedback_text;

	/**
	 * The five layers stay null until onPostExecute creates them; onResume also checks
	 * blue_circle_1's parent to tell whether the current container already holds them.
	 */
	ImageView blue_circle_1, blue_circle_2, white_dot_1, white_dot_2, feedback_whiteline;
	RelativeLayout container_feedback_images;

	/**
	 * These are static, so all instances share them. LoadAnimations fills them and stopAnimations
	 * cancels them.
	 */
	static Animation rotation1, rotation2, rotation3, rotation4;

	/**
	 * Takes no arguments, since the page reads all its data from shared preferences and resources.
	 */
	public static TutorialFeedbackFragment newInstance() {
		TutorialFeedbackFragment frag=new TutorialFeedbackFragment();

		return(frag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, so events reach this fragment for its
		// whole lifetime, including while it has no view.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

		TextViewPlusRegular badge_name_card = (TextViewPlusRegular) rootView.findViewById(R.id.badge_name_tutorial);

		// The empty default leaves the badge label blank when no badge has been stored.
		String badgeName = SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(),
				SharedPreferenceUtils.SP_KEY_BADGE, "");
		badge_name_card.setText(badgeName);

		num_yards_feedback = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.num_yards_feedback);
		feedback_text = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.feedback_text);
		
		container_feedback_images = (RelativeLayout) rootView.findViewById(R.id.container_feedback_images);

		// The count 15 is written twice, once as the shown number and once as the format argument
		// of the message, so the two must be changed together.
		num_yards_feedback.setText("15");
		feedback_text.setText(getActivity().getResources()
                        .getString(R.string.tutorial_feedback_earned_leave_tip, 15));
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A load runs on a resume whose view does not hold the five image views yet; each
		// completed load adds them to the container.
		if (blue_circle_1 == null || blue_circle_1.getParent() != container_feedback_images) {
			// For example, after the view is recreated, container_feedback_images is a new layout
			// while blue_circle_1 still sits in the old one, so the parents differ and a new load
			// runs.
			LoadAnimations load = new LoadAnimations(getActivity().getApplicationContext());
			load.execute();
		}
	}
	
	/**
	 * Needs a finished load; otherwise these fields are null. rotation3 and rotation4 are each
	 * shared by two views, so those pairs turn in step. rotation1 is loaded but never started.
	 */
	public void startAnimations() {
		LogUtils.LOGD("animation", "animation started");
		blue_circle_1.startAnimation(rotation4);
		blue_circle_2.startAnimation(rotation2);
		white_dot_1.startAnimation(rotation3);
		white_dot_2.startAnimation(rotation3);
		feedback_whiteline.startAnimation(rotation4);
	}
	
	/**
	 * Stops the shared animations. They and the five image views are kept, because the pager keeps
	 * this page alive: walking back to its steps starts and stops them again.
	 */
	public void stopAnimations() {
		LogUtils.LOGD("animation", "animation stoped");
		// The null checks cover a stop event that arrives before any load has filled the static
		// fields.
		if (rotation1!=null) {
			rotation1.cancel();
			// Resetting after cancelling returns each animation to its starting state, so the next
			// startAnimations begins from the first frame.
			rotation1.reset();
		}
		if (rotation2!=null) {
			rotation2.cancel();
			rotation2.reset();
		}
		if (rotation3!=null) {
			rotation3.cancel();
			rotation3.reset();
		}
		if (rotation4!=null) {
			rotation4.cancel();
			rotation4.reset();
		}
	}
	
	/**
	 * The String parameters are unused and the Integer result 0 carries no information.
	 */
	private class LoadAnimations  extends AsyncTask<String, Void, Integer> {
		Context ctx;
		private LoadAnimations(Context context) {
			ctx = context;
		}
		@Override
		protected Integer doInBackground(String... params) {
			// These writes run off the UI thread and go into static fields, so a later load
			// replaces the animations every instance uses.
			rotation1 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle1);
			// With an infinite repeat count, a rotation runs until stopAnimations cancels it.
			rotation1.setRepeatCount(Animation.INFINITE);
			rotation2 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle2);
			rotation2.setRepeatCount(Animation.INFINITE);
			rotation3 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle3);
			rotation3.setRepeatCount(Animation.INFINITE);
			rotation4 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle4);
			rotation4.setRepeatCount(Animation.INFINITE);
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A fragment left while loading has no activity any more.
			if (getActivity() == null) {
				return;
			}

			blue_circle_1 = new ImageView(getActivity().getApplicationContext());
			blue_circle_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.feedback_blueoverlayline));
			// All five views share this one centred LayoutParams object, so they stack on the same
			// centre point; the order of addView calls sets the drawing order, with
			// feedback_whiteline on top.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			blue_circle_1.setLayoutParams(layoutParams);
			blue_circle_1.setAdjustViewBounds(true);
			
			container_feedback_images.addView(blue_circle_1);
		
			blue_circle_2 = new ImageView(getActivity().getApplicationContext());
			blue_circle_2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.feedback_blueline));
			blue_circle_2.setLayoutParams(layoutParams);
			blue_circle_2.setAdjustViewBounds(true);
			container_feedback_images.addView(blue_circle_2);
			
			white_dot_1 = new ImageView(getActivity().getApplicationContext());
			white_dot_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.feedback_dotline1));
			white_dot_1.setLayoutParams(layoutParams);
			white_dot_1.setAdjustViewBounds(true);
			container_feedback_images.addView(white_dot_1);
			
			white_dot_2 = new ImageView(getActivity().getApplicationContext());
			white_dot_2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.feedback_dotline2));
			white_dot_2.setLayoutParams(layoutParams);
			white_dot_2.setAdjustViewBounds(true);
			container_feedback_images.addView(white_dot_2);
			
			feedback_whiteline = new ImageView(getActivity().getApplicationContext());
			feedback_whiteline.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.feedback_whiteline));
			feedback_whiteline.setLayoutParams(layoutParams);
			feedback_whiteline.setAdjustViewBounds(true);
			container_feedback_images.addView(feedback_whiteline);

		}
	}
	
	public void onEvent (AnimationTutorialBus event) {
		// The start flag is checked first, and an event with neither flag set is ignored.
		if (event.isStart()) {
			startAnimations();
		} else if (event.isStop()) {
			stopAnimations();
		}
	}

}
