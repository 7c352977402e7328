package com.quarotro.ballantinesgolfclub.ui.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotro.ballantinesgolfclub.R;

/**
 * Terms and conditions page: its text in a scrolling page. Used from the dashboard menu and,
 * declared in its layout, by TermsConditionsActivity. The about and privacy pages are the same
 * page with their own text.
 */
public class TermsConditionsFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static TermsConditionsFragment newInstance(int sectionNumber) {
        return withSection(new TermsConditionsFragment(), sectionNumber);
    }

    static <T extends TermsConditionsFragment> T withSection(T fragment, int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /** The page's text. */
    protected int getTextId() {
        return R.string.terms_conditions_text;
    }

    public TermsConditionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_page, container, false);

        TextView text = (TextView) rootView.findViewById(R.id.text_page);
        text.setText(getResources().getString(getTextId()));

        return rootView;
    }
}
