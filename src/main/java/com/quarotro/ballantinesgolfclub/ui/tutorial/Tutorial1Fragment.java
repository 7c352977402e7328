/*
 * Builds the first tutorial page: a welcome title and a badge card filled from shared preferences,
 * a button that moves the TutorialActivity to the next page, and an underlined link that calls
 * start(false). When the activity was opened from the menu, the button and link are relabelled and
 * the intro text is hidden. Every click goes through the activity field, which is set in
 * onCreateView, so the host must be a TutorialActivity.
 */
package com.quarotro.ballantinesgolfclub.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLightCondensed;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

public class Tutorial1Fragment extends Fragment {
    TutorialActivity activity;

    public static Tutorial1Fragment newInstance() {
        Tutorial1Fragment frag = new Tutorial1Fragment();

        return frag;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial1, container, false);
        activity = (TutorialActivity) getActivity();

        TextViewPlus text_title_welcome = (TextViewPlus)rootView.findViewById(R.id.text_title_tutorial_name);
        // The stored user name is formatted into the welcome_name string; if no name is stored, an
        // empty string is used.
        text_title_welcome.setText(getActivity().getResources().getString(R.string.welcome_name, SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), SharedPreferenceUtils.SP_KEY_USER_NAME, "")));

        TextViewPlusRegular badge_name_card = (TextViewPlusRegular) rootView.findViewById(R.id.badge_name_tutorial);
        badge_name_card.setText(SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), SharedPreferenceUtils.SP_KEY_BADGE, ""));
        TextViewPlusRegularCondensed badge_id_tutorial = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.badge_id_tutorial);
        // The badge id falls back to BGC when nothing is stored, while the badge name falls back
        // to an empty string.
        badge_id_tutorial.setText(SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), SharedPreferenceUtils.SP_KEY_BADGE_ID, "BGC"));

        final TextViewPlus link_later = (TextViewPlus) rootView.findViewById(R.id.link_later);
        final TextViewPlus text_first_page_tutorial_text = (TextViewPlus) rootView.findViewById(R.id.text_first_page_tutorial_text);
        TextViewPlusLightCondensed button_show_tutorial = (TextViewPlusLightCondensed) rootView.findViewById(R.id.button_show_tutorial);
        RelativeLayout button_show = (RelativeLayout)rootView.findViewById(R.id.button_show);

        button_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.nextPage();
            }
        });

        // From the menu, the button reads enter_tutorial and the link reads not_now; otherwise the
        // layout's own texts stay.
        if(activity.isAccessFromMenu()){
            button_show_tutorial.setText(activity.getResources().getString(R.string.enter_tutorial));
            link_later.setText(activity.getResources().getString(R.string.not_now));
            // INVISIBLE rather than GONE keeps the text's space, so the rest of the page does not
            // shift.
            text_first_page_tutorial_text.setVisibility(View.INVISIBLE);
        }

        // Underlines the link's text: not_now from the menu branch above, else the layout's
        // maybe_later.
        String later = link_later.getText().toString();
        SpannableString span = new SpannableString(later);

        // Setting the span replaces the link's plain text, so this must run after the menu
        // relabelling above, or the new label would lose its underline.
        span.setSpan(new UnderlineSpan(), 0, later.length(), 0);
        link_later.setText(span);

        link_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This link passes false, while the start button on Tutorial2Fragment passes true.
                activity.start(false);
            }
        });

        return rootView;
    }
}
