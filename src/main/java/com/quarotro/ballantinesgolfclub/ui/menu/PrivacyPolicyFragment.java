package com.quarotro.ballantinesgolfclub.ui.menu;

import com.quarotro.ballantinesgolfclub.R;

/**
 * Privacy policy page: its text in a scrolling page.
 */
public class PrivacyPolicyFragment extends TermsConditionsFragment {

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static PrivacyPolicyFragment newInstance(int sectionNumber) {
        return withSection(new PrivacyPolicyFragment(), sectionNumber);
    }

    @Override
    protected int getTextId() {
        return R.string.privacy_policy_text;
    }
}
