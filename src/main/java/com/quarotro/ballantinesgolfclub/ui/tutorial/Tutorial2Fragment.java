/*
 * Builds the last tutorial page: the badge card from shared preferences, a start button that calls
 * start(true) on the hosting TutorialActivity, and closing texts that change when the tutorial was
 * opened from the menu. It also styles a watch-again link from the wath_again string, with part
 * coloured white and part underlined, then leaves it invisible.
 */
package com.quarotro.ballantinesgolfclub.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import java.util.Locale;

public class Tutorial2Fragment extends Fragment {
    TutorialActivity activity;

    public static Tutorial2Fragment newInstance() {
        Tutorial2Fragment frag = new Tutorial2Fragment();

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial2, container, false);
        activity = (TutorialActivity) getActivity();

        TextViewPlus link_watch = (TextViewPlus) rootView.findViewById(R.id.link_watch);

        TextViewPlusRegular badge_name_card = (TextViewPlusRegular) rootView.findViewById(R.id.badge_name_tutorial);
        // The badge name defaults to an empty string and the badge id to BGC, as on the first
        // tutorial page.
        badge_name_card.setText(SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), SharedPreferenceUtils.SP_KEY_BADGE, ""));
        TextViewPlusRegularCondensed badge_id_tutorial = (TextViewPlusRegularCondensed) rootView.findViewById(R.id.badge_id_tutorial);
        badge_id_tutorial.setText(SharedPreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), SharedPreferenceUtils.SP_KEY_BADGE_ID, "BGC"));

        RelativeLayout button_start = (RelativeLayout) rootView.findViewById(R.id.button_start);

        button_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.start(true);
            }
        });

        TextViewPlusLightCondensed button_start_tutorial = (TextViewPlusLightCondensed) rootView.findViewById(R.id.button_start_tutorial);
        TextViewPlus text_last_tutorial = (TextViewPlus) rootView.findViewById(R.id.text_last_tutorial);
        TextViewPlus text_get_exploring = (TextViewPlus) rootView.findViewById(R.id.text_get_exploring);

        // From the menu, the closing text becomes induction_completed and the button reads
        // get_exploring. text_get_exploring is made invisible, so it keeps its space.
        if(activity.isAccessFromMenu()){
            text_last_tutorial.setText(activity.getResources().getString(R.string.induction_completed));
            text_get_exploring.setVisibility(View.INVISIBLE);
            button_start_tutorial.setText(activity.getResources().getString(R.string.get_exploring));
        }

        String watch = activity.getResources().getString(R.string.wath_again);
        SpannableString span = new SpannableString(watch);

        // Span bounds depend on the locale. By default, characters 0–1 turn white and the
        // underline runs from index 3 to the end; for a 10-character string that is 3–9, and index
        // 2 gets neither. Only exactly Locale.CHINA uses 1 and 1, so character 0 is white and the
        // underline starts at index 1. The string needs at least 3 characters for the default
        // bounds.
        Locale current = getResources().getConfiguration().locale;
        int cutStart = 2;
        int cutEnd = 3;
        if(Locale.CHINA.equals(current)){
            cutStart = 1;
            cutEnd = 1;
        }

        span.setSpan(new UnderlineSpan(), cutEnd, watch.length(), 0);
        span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, cutStart, 0);
        link_watch.setText(span);
        // An invisible view receives no touches, so the click listener below cannot fire while the
        // link stays hidden.
        link_watch.setVisibility(View.INVISIBLE);

        link_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rootView;
    }
}
