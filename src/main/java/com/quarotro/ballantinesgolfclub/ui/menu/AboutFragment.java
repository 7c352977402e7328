package com.quarotro.ballantinesgolfclub.ui.menu;

import com.quarotro.ballantinesgolfclub.R;

/**
 * About the club page: its text in a scrolling page.
 */
public class AboutFragment extends TermsConditionsFragment {

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static AboutFragment newInstance(int sectionNumber) {
        return withSection(new AboutFragment(), sectionNumber);
    }

    @Override
    protected int getTextId() {
        return R.string.about_text;
    }
}
