/*
 * Runs the settings screen: it reads the saved preferences into switches, visible sections and the
 * distance label, then writes back each change the user makes. Every switch listener sends its own
 * option code to setOptionsChecked, which saves the matching SharedPreferenceUtils key. Turning
 * location off first opens a confirmation dialog, which can stop LocationService or switch
 * location back on. The init field and the DashboardActivity message-showing flag are the state
 * these parts share, and onCreateView must finish before any change is saved. onClick handles the
 * distance unit picker.
 */
package com.quarotro.ballantinesgolfclub.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.location.LocationService;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    public static final String tag = "TermsConditionsFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";
    TextView metric_options;
    TextView imperial_options;
    /**
     * Set in onCreateView by casting the host, so the fragment must be shown inside
     * DashboardActivity; the dialog also uses it for the shared message-showing flag.
     */
    DashboardActivity activity;
    Switch switch_location;
    Switch switch_notifications;
    Switch switch_nearby_venues;
    Switch switch_autocheckin;
    Switch switch_rewards;
    Switch switch_medals;
    Switch switch_tip;
    Switch switch_quarotro;
    Switch switch_friend;
    /**
     * Tapping this row opens or closes options_distances_choose, the metric and imperial picker.
     */
    LinearLayout distance_options;
    LinearLayout options_distances_choose;
    /**
     * Group of per-type notification switches; it is shown only while all notifications are on.
     */
    LinearLayout options_notifications;
    /**
     * The auto check-in row is shown only while nearby venue notifications are on.
     */
    LinearLayout options_autocheckin;
    TextView selected_distance;
    /**
     * Stays true until onCreateView has finished; until then setOptionsChecked ignores every call.
     */
    boolean init = true;

    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();


        return fragment;
    }

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // A host other than DashboardActivity throws ClassCastException here.
        activity = (DashboardActivity) getActivity();
        distance_options = (LinearLayout) rootView.findViewById(R.id.distance_options);
        options_distances_choose = (LinearLayout) rootView.findViewById(R.id.options_distances_choose);
        options_notifications = (LinearLayout) rootView.findViewById(R.id.options_notifications);
        options_autocheckin = (LinearLayout) rootView.findViewById(R.id.options_autocheckin);

        selected_distance = (TextView) rootView.findViewById(R.id.selected_distance);
        metric_options = (TextView) rootView.findViewById(R.id.metric_option);
        imperial_options = (TextView) rootView.findViewById(R.id.imperial_option);

        // Both unit choices go through onClick, which sorts them by view id.
        metric_options.setOnClickListener(this);
        imperial_options.setOnClickListener(this);

        switch_location = (Switch) rootView.findViewById(R.id.switch_location);
        switch_notifications = (Switch) rootView.findViewById(R.id.switch_receive_notifications);
        switch_nearby_venues = (Switch) rootView.findViewById(R.id.switch_nearby_venues);
        switch_autocheckin = (Switch) rootView.findViewById(R.id.switch_autocheckin);
        switch_rewards = (Switch) rootView.findViewById(R.id.switch_rewards);
        switch_medals = (Switch) rootView.findViewById(R.id.switch_medals);
        switch_tip = (Switch) rootView.findViewById(R.id.switch_someone_like_tip);
        switch_quarotro = (Switch) rootView.findViewById(R.id.switch_quarotro);
        switch_friend = (Switch) rootView.findViewById(R.id.switch_friend);
        distance_options.setOnClickListener(this);
        showCurrentCoordinate(rootView);

        // The location switch follows SP_KEY_LOCATION_NOTIFICATIONS, and a missing value counts as
        // on.
        if (!SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                SharedPreferenceUtils.SP_KEY_LOCATION_NOTIFICATIONS, true)) {

            switch_location.setChecked(false);
        } else {
            switch_location.setChecked(true);
        }

        // All notifications count as on when the key is missing; each sub-switch then reads its
        // own key, which also defaults to on.
        if (SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                SharedPreferenceUtils.SP_KEY_ALL_NOTIFICATIONS, true)) {
            options_notifications.setVisibility(View.VISIBLE);
            switch_nearby_venues.setChecked(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_VENUES_NEARBY_NOTIFICATIONS, true));
            // Uses the same rule as case 2 in setOptionsChecked: the auto check-in row is hidden
            // when nearby venue notifications are off.
            options_autocheckin.setVisibility(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_VENUES_NEARBY_NOTIFICATIONS, true) ? View.VISIBLE : View.GONE);
            // Only auto check-in takes its default from DEFAULT_VENUES_AUTOCHECKIN; the others
            // default to true.
            switch_autocheckin.setChecked(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_VENUES_AUTOCHECKIN, SharedPreferenceUtils.DEFAULT_VENUES_AUTOCHECKIN));
            switch_rewards.setChecked(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_REWARDS_NOTIFICATIONS, true));
            switch_medals.setChecked(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_MEDALS_NOTIFICATIONS, true));
            switch_tip.setChecked(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_TIP_NOTIFICATIONS, true));
            switch_quarotro.setChecked(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_QUAROTRO_NOTIFICATIONS, true));
            switch_friend.setChecked(
                    SharedPreferenceUtils.getBooleanFromSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_FRIEND_NOTIFICATIONS, true));
        } else {
            // When all notifications are off, the group is hidden and removeAllNotifications runs
            // again each time this view is built.
            switch_notifications.setChecked(false);
            options_notifications.setVisibility(View.GONE);
            SharedPreferenceUtils.removeAllNotifications(getActivity().getApplicationContext());
        }

        // SP_KEY_DISTANCE_METRIC true means metric and false means imperial, and a missing
        // value means metric. onClick writes the same key.
        if (SharedPreferenceUtils.getBooleanFromSharedPreference(activity.getApplicationContext(),
                SharedPreferenceUtils.SP_KEY_DISTANCE_METRIC, true)) {
            selected_distance.setText(activity.getResources().getString(R.string.metric));

        } else {
            selected_distance.setText(activity.getResources().getString(R.string.imperial));

        }

        // The listeners are attached only after the saved values have been loaded, so loading the
        // switches does not write the preferences back.
        switch_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 1);
            }
        });

        switch_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 0);
            }
        });

        switch_nearby_venues.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 2);
            }
        });
        switch_autocheckin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 3);
            }
        });
        switch_rewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 4);
            }
        });
        switch_medals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 5);
            }
        });
        switch_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 6);
            }
        });
        switch_quarotro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 7);
            }
        });
        switch_friend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOptionsChecked(isChecked, 8);
            }
        });

        // From here on, each switch change is saved by setOptionsChecked.
        init = false;
        return rootView;
    }

    private void showCurrentCoordinate(View rootView) {

    }

    /**
     * Sets six sub-switches but leaves auto check-in alone. Any setChecked that changes a switch
     * fires its listener, so the matching case also saves its key. For example, turning the nearby
     * venues switch off runs case 2, which saves false and hides the auto check-in row.
     */
    private void setAllSwitches(boolean value) {
        switch_nearby_venues.setChecked(value);
        switch_rewards.setChecked(value);
        switch_medals.setChecked(value);
        switch_tip.setChecked(value);
        switch_quarotro.setChecked(value);
        switch_friend.setChecked(value);
    }

    /**
     * One handler serves every switch, keyed by option code: 0 location, 1 all notifications, 2
     * nearby venues, 3 auto check-in, 4 rewards, 5 medals, 6 tips, 7 quarotro, 8 friends. Each
     * listener in onCreateView passes its own code, so a new switch needs a code both there and
     * here.
     */
    public void setOptionsChecked(boolean value, int option) {
        // Every change is ignored until onCreateView clears init.
        if (!init) {
            switch (option) {
                case 0:
                    // Turning location off saves nothing yet; the dialog decides whether the
                    // preference changes. Turning it on saves true at once and starts
                    // LocationService with the geofence_support resource flag.
                    if (!value) {

                        this.showLocationSettingsMessageOptionsDialog(
                                activity.getResources().getString(R.string.disable_location_title_notification),
                                activity.getResources().getString(R.string.disable_location_messsage_notification));
                    } else {
                        SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                                SharedPreferenceUtils.SP_KEY_LOCATION_NOTIFICATIONS, true);
                        LocationService.startService(getActivity().getApplicationContext(),
                                getActivity().getApplicationContext().getResources().getBoolean(R.bool.geofence_support));

                    }

                    break;
                case 1:
                    // The sub-switches are set first, and each one saves its own key through its
                    // listener. Then the group is hidden or shown and the bulk remove or set runs.
                    // For example, value false turns off the six switches, hides the group and
                    // calls removeAllNotifications.
                    this.setAllSwitches(value);

                    if (!value) {
                        options_notifications.setVisibility(View.GONE);
                        SharedPreferenceUtils.removeAllNotifications(getActivity().getApplicationContext());
                    } else {
                        options_notifications.setVisibility(View.VISIBLE);
                        SharedPreferenceUtils.setAllNotifications(getActivity().getApplicationContext());
                    }

                    break;
                case 2:

                    // Saves the key and shows or hides the auto check-in row to match, as
                    // onCreateView does when it loads.
                    SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_VENUES_NEARBY_NOTIFICATIONS, value);
                    options_autocheckin.setVisibility(!value ? View.GONE : View.VISIBLE);
                    break;
                case 3:
                    // Cases 3 to 8 only save their key, and no view changes.
                    SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_VENUES_AUTOCHECKIN, value);
                    break;
                case 4:
                    SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_REWARDS_NOTIFICATIONS, value);
                    break;
                case 5:
                    SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_MEDALS_NOTIFICATIONS, value);
                    break;
                case 6:
                    SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_TIP_NOTIFICATIONS, value);
                    break;
                case 7:
                    SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_QUAROTRO_NOTIFICATIONS, value);

                    break;
                case 8:
                    SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(),
                            SharedPreferenceUtils.SP_KEY_FRIEND_NOTIFICATIONS, value);

                    break;
            }
        }

    }

    /**
     * Asks whether location should really be turned off; dismissing stops the location service,
     * the other option turns the location switch back on.
     */
    public void showLocationSettingsMessageOptionsDialog(String _title, String _message) {

        // The activity-wide flag stops a second message from opening while one is already shown.
        // Each button clears it again, so the dialog closes only through them.
        if (!activity.isMessageShowing()) {
            // Set before the dialog is built; while the flag is already set, no dialog opens, the
            // switch stays off and the saved location value stays as it was.
            activity.setMessageShowing(true);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(_title)
                    .setMessage(_message)
                    .setNegativeButton(activity.getResources().getString(R.string.disable_location_option_dismiss_notification), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirms turning location off: it stops the service and saves false,
                            // and the switch stays off.
                            activity.setMessageShowing(false);
                            LocationService.stopService(activity.getApplicationContext());
                            SharedPreferenceUtils.saveToSharedPreference(activity.getApplicationContext(),
                                    SharedPreferenceUtils.SP_KEY_LOCATION_NOTIFICATIONS, false);
                        }
                    }).setPositiveButton(activity.getResources().getString(R.string.disable_location_option_turn_on_notification), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.setMessageShowing(false);
                            // Switching back on fires the location listener with true, so case 0
                            // saves true and starts LocationService again.
                            switch_location.setChecked(true);
                        }

                    });
            alert.show();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.distance_options:
                // Each tap on the distance row opens or closes the unit picker.
                if (options_distances_choose.getVisibility() == View.GONE) {
                    options_distances_choose.setVisibility(View.VISIBLE);

                } else {
                    options_distances_choose.setVisibility(View.GONE);

                }

                break;
            case R.id.metric_option:
                // Picking metric updates the label, closes the picker and saves true; imperial
                // below does the same and saves false.
                selected_distance.setText(activity.getResources().getString(R.string.metric));
                options_distances_choose.setVisibility(View.GONE);
                SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(), SharedPreferenceUtils.SP_KEY_DISTANCE_METRIC, true);
                break;
            case R.id.imperial_option:
                selected_distance.setText(activity.getResources().getString(R.string.imperial));
                options_distances_choose.setVisibility(View.GONE);
                SharedPreferenceUtils.saveToSharedPreference(getActivity().getApplicationContext(), SharedPreferenceUtils.SP_KEY_DISTANCE_METRIC, false);

                break;
        }


    }
}
