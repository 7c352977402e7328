/*
 * Plays the reward animation for a ResponseAction: it shows the yards earned and a message chosen
 * by animation type, loads four repeating rotations on a worker thread, then in onPostExecute adds
 * five overlay ImageViews to the container and starts them turning. startAnimations schedules the
 * activity's finish after 3 seconds, or longer when medals are earned and medal notifications are
 * on; in that case a gold background fades in and the medals are shown one by one, 3 seconds
 * apart, by chained showMedal calls. stopAnimations, run from onDestroyView, releases views and
 * sets finished, which each delayed runnable checks before it touches any view.
 */
package com.quarotro.ballantinesgolfclub.ui.feedback;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.squareup.picasso.Picasso;

public class FeedbackFragment extends Fragment {

    /**
     * Key under which newInstance stores the action in the fragment's arguments.
     */
    static final String ARG_TYPE_ACTION = "arg_type";
    ImageView blue_circle_1, blue_circle_2, bg;
    ImageView white_dot_1, white_dot_2;
    ImageView feedback_whiteline, medal;
    Animation rotation1, rotation2, rotation3, rotation4;
    RelativeLayout container_feedback_images;
    ParserActionUtils.ResponseAction action;
    FeedbackActivity activity;
    /**
     * Set to true by stopAnimations; delayed runnables check it and return without touching views.
     */
    boolean finished = false;

    TextViewPlusRegularCondensed num_yards_feedback, feedback_text;

    /**
     * The action travels in the arguments bundle as a Serializable, so onCreate can read it back
     * even when the fragment is recreated.
     */
    public static FeedbackFragment newInstance(ParserActionUtils.ResponseAction action) {
        FeedbackFragment frag = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE_ACTION, action);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            action = (ParserActionUtils.ResponseAction) getArguments().getSerializable(ARG_TYPE_ACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // The cast assumes the host is FeedbackActivity; any other host throws ClassCastException.
        activity = (FeedbackActivity) getActivity();
        // Reset because a view recreated after stopAnimations must be able to run its runnables
        // again.
        finished = false;
        TextViewPlusRegular badge_name_card = (TextViewPlusRegular) rootView.findViewById(R.id.badge_name_tutorial);
        // Shows the badge name saved in shared preferences under "badge_name", or an empty string
        // if none is stored.
        badge_name_card.setText(SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "badge_name", ""));
        bg = (ImageView) rootView.findViewById(R.id.transition);
        container_feedback_images = (RelativeLayout) rootView.findViewById(R.id.container_feedback_images);
        num_yards_feedback = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.num_yards_feedback);
        feedback_text = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.feedback_text);
        // action must be non-null here; concatenating with "" turns the yard count into text.
        num_yards_feedback.setText(""+action.getYards_earned());

        // Each known animation type picks its own string resource with the yards as format
        // argument; any other type falls back to the generic tutorial_feedback_earned text.
        if(action.getAnimationType() == ParserActionUtils.ANIMATION_TYPE_AUTHOR_TIP){ //leave tip
            feedback_text.setText(activity.getResources().getString(R.string.tutorial_feedback_earned_leave_tip,action.getYards_earned()));
        }else if(action.getAnimationType() == ParserActionUtils.ANIMATION_TYPE_FRIEND_INVITED){ //invite players
            feedback_text.setText(activity.getResources().getString(R.string.tutorial_feedback_earned_invite,action.getYards_earned()));
        }else if(action.getAnimationType() == ParserActionUtils.ANIMATION_TYPE_FRIEND_JOINED){ //accepted invite players
            feedback_text.setText(activity.getResources().getString(R.string.tutorial_feedback_earned_accepted_invitation,action.getYards_earned()));
        }else if(action.getAnimationType() == ParserActionUtils.ANIMATION_TYPE_RECOMMEND_VENUE){ // recommended venue
            feedback_text.setText(activity.getResources().getString(R.string.tutorial_feedback_earned_recommend_venue,action.getYards_earned()));
        }else if(action.getAnimationType() == ParserActionUtils.ANIMATION_TYPE_VENUE_CHECKIN){ // checkin venue
            feedback_text.setText(activity.getResources().getString(R.string.tutorial_feedback_earned_checkin_venue,action.getYards_earned()));
        }else{
            feedback_text.setText(activity.getResources().getString(R.string.tutorial_feedback_earned,action.getYards_earned()));
        }


        // The circle views are built in the task's onPostExecute, so they stay null until it
        // finishes.
        LoadAnimations load = new LoadAnimations(activity.getApplicationContext());
        load.execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called only from LoadAnimations.onPostExecute, once the rotations are loaded and the circle
     * views exist; the two white dots share rotation3, and the whiteline and the first circle
     * share rotation4.
     */
    public void startAnimations(){
        blue_circle_1.startAnimation(rotation4);
        blue_circle_2.startAnimation(rotation2);
        white_dot_1.startAnimation(rotation3);
        white_dot_2.startAnimation(rotation3);
        feedback_whiteline.startAnimation(rotation4);

        // Without medals the screen stays up for 3 seconds.
        long feedback_duration = 3000;

        // The medal sequence runs only when the action has at least one medal, its medal flag is
        // set and the "medals_notifications_enabled" preference is true; it defaults to true.
        if(action.isMedalEarned() && action.getMedals()!=null && action.getMedals().size() > 0
                && SharedPreferenceUtils.getBooleanFromSharedPreference(activity.getApplicationContext(), "medals_notifications_enabled", true) ){

            // Each medal adds 5 s to a 3 s base. With two medals finish comes at 13000 ms, while
            // the medals appear at 6000 and 9000 ms.
            feedback_duration = action.getMedals().size() * 5000 + 3000;
            // new Handler() binds to the calling thread's looper, which is the main thread here
            // because this runs from onPostExecute.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // views are released once the fragment has been torn down
                    if(finished) {
                        return;
                    }
                    // bg fades in over 2.5 s; fillAfter keeps it at full opacity after the fade
                    // ends.
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(2500);
                    AnimationSet animation = new AnimationSet(false);
                    animation.addAnimation(fadeIn);
                    bg.setAnimation(animation);
                    bg.setVisibility(View.VISIBLE);
                    animation.start();
                    animation.setFillAfter(true);

                    // showMedal adds its own 3 s delay, so the first medal appears 6 s after
                    // startAnimations.
                    showMedal(0);
                }
            }, 3000);
        }


        // Copied to a final local so the anonymous Runnable can capture it.
        final long duration = feedback_duration;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stopAnimations nulls activity, so this guard also covers a fragment whose view
                // is already gone.
                if(activity!=null && !finished) {
                    activity.finish();
                }
            }
        }, duration);
    }

    /**
     * After 3 s, shows the medal at pos in the single reused medal view, then schedules pos + 1
     * while medals remain, so the medals follow each other 3 s apart; pos must be a valid index
     * into getMedals().
     */
    public void showMedal(final int pos){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(finished) {
                    return;
                }
                // One ImageView is reused for every medal; the previous bitmap is cleared before
                // the next image loads into it. It stays in the image loader's memory cache, so it
                // is not recycled.
                if(medal!=null) {
                    if (medal.getDrawable() instanceof BitmapDrawable) {
                        medal.setImageBitmap(null);
                    }
                }else{
                    // The first call creates the view with the application context.
                    medal = new ImageView(activity.getApplicationContext());
                }



                // The image URL is the host string resource followed by the medal's image path;
                // fit() scales the load to the view's bounds, and the image arrives
                // asynchronously.
                Picasso.with(getActivity()).load(getString(R.string.host)+action.getMedals().get(pos).getImage()).fit().into(medal);
                // Kept hidden until the scale animation starts below.
                medal.setVisibility(View.GONE);

                // Only the first medal sizes the view to 180dp, centres it and adds it to the
                // container; adding the same view again while it has a parent would throw
                // IllegalStateException.
                if(pos==0){
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)Utils.convertDIPtoPixels(activity,180),(int)Utils.convertDIPtoPixels(activity,180));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    medal.setLayoutParams(layoutParams);
                    medal.setAdjustViewBounds(true);
                    container_feedback_images.addView(medal);
                }

                Animation scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
                medal.startAnimation(scaleAnimation);
                medal.setVisibility(View.VISIBLE);
                // The two circles switch from blue to gold only once, with the first medal.
                if(pos==0) {
                    blue_circle_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_goldoverlayline));
                    blue_circle_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_goldline));
                }

                // Each medal replaces the message with its own name.
                feedback_text.setText(activity.getResources().getString(R.string.feedback_medal_earned,action.getMedals().get(pos).getName()));

                // With three medals, pos 0 schedules 1, 1 schedules 2, and 2 stops because size -
                // 1 = 2 is not greater than 2.
                if(action.getMedals()!=null && action.getMedals().size()-1 > pos){
                    showMedal(pos + 1);
                }
            }
        }, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Cancels and resets every loaded rotation, drops the image drawables and view references,
     * sets finished and clears action and activity; it runs from onDestroyView.
     */
    public void stopAnimations() {
        LogUtils.LOGD("animation", "animation stoped");
        if (rotation1 != null) {
            rotation1.cancel();
            rotation1.reset();
            rotation1 = null;
        }

        if (rotation2 != null) {
            rotation2.cancel();
            rotation2.reset();
            rotation2 = null;
        }

        if (rotation3 != null) {
            rotation3.cancel();
            rotation3.reset();
            rotation3 = null;
        }

        if (rotation4 != null) {
            rotation4.cancel();
            rotation4.reset();
            rotation4 = null;
        }

        // bg receives the gold drawable only when a medal was earned, so it is cleared only in
        // that case.
        if(action.isMedalEarned()) {
            bg.setImageDrawable(null);
            bg = null;

            if (medal != null) {
                // Its bitmap stays in the image loader's memory cache, so it is not recycled.
                medal.setImageDrawable(null);
                medal = null;
            }
        }

        // The circle views exist only once LoadAnimations has finished.
        if (blue_circle_1 != null) {
            blue_circle_1.setImageDrawable(null);
            blue_circle_1 = null;
            blue_circle_2.setImageDrawable(null);
            blue_circle_2 = null;
            white_dot_1.setImageDrawable(null);
            white_dot_1 = null;
            white_dot_2.setImageDrawable(null);
            white_dot_2 = null;
            feedback_whiteline.setImageDrawable(null);
            feedback_whiteline = null;
        }

        // All of this runs on the main thread, so any pending runnable sees finished as true and
        // returns before using the nulled views.
        finished = true;

        // With action null, a LoadAnimations result that arrives later skips building the views.
        action = null;
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animations run through pause and resume; they are torn down only when the view is
        // destroyed.
        stopAnimations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the rotation animations on a worker thread, then builds the overlay views and starts
     * them on the UI thread.
     */
    private class LoadAnimations extends AsyncTask<String, Void, Integer> {

        Context ctx;

        private LoadAnimations(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Each rotation repeats forever, so the circles keep turning until stopAnimations
            // cancels them.
            rotation1 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle1);
            rotation1.setRepeatCount(Animation.INFINITE);
            rotation2 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle2);
            rotation2.setRepeatCount(Animation.INFINITE);
            rotation3 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle3);
            rotation3.setRepeatCount(Animation.INFINITE);
            rotation4 = AnimationUtils.loadAnimation(ctx, R.anim.anim_circle4);
            rotation4.setRepeatCount(Animation.INFINITE);
            // The result is a fixed 0 that onPostExecute does not read.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Circle views are created and turned only when an action is present; it is gone once
            // the view has been destroyed.
            if (action != null) {
                blue_circle_1 = new ImageView(activity.getApplicationContext());
                blue_circle_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_blueoverlayline));
                // One centred wrap_content LayoutParams is shared by all five views, so they stack
                // on the same centre and each view added later is drawn over the earlier ones.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                blue_circle_1.setLayoutParams(layoutParams);
                blue_circle_1.setAdjustViewBounds(true);
                container_feedback_images.addView(blue_circle_1);

                blue_circle_2 = new ImageView(activity.getApplicationContext());
                blue_circle_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_blueline));
                blue_circle_2.setLayoutParams(layoutParams);
                blue_circle_2.setAdjustViewBounds(true);
                container_feedback_images.addView(blue_circle_2);

                white_dot_1 = new ImageView(activity.getApplicationContext());
                white_dot_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_dotline1));
                white_dot_1.setLayoutParams(layoutParams);
                white_dot_1.setAdjustViewBounds(true);
                container_feedback_images.addView(white_dot_1);

                white_dot_2 = new ImageView(activity.getApplicationContext());
                white_dot_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_dotline2));
                white_dot_2.setLayoutParams(layoutParams);
                white_dot_2.setAdjustViewBounds(true);
                container_feedback_images.addView(white_dot_2);

                feedback_whiteline = new ImageView(activity.getApplicationContext());
                feedback_whiteline.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_whiteline));
                feedback_whiteline.setLayoutParams(layoutParams);
                feedback_whiteline.setAdjustViewBounds(true);
                container_feedback_images.addView(feedback_whiteline);

                // The gold background is set now but stays hidden until the fade-in runnable in
                // startAnimations makes bg visible.
                if(action.isMedalEarned()) {
                    bg.setImageDrawable(activity.getResources().getDrawable(R.drawable.goldbg));
                }

                // Starts the rotations and schedules the medal sequence and the finish.
                startAnimations();
            }
        }
    }
}
