/*
 * Shows one offer's title and description, which newInstance passes in as fragment arguments.
 * onCreate copies the arguments into fields, and onCreateView puts them into the two text views.
 * Keeping the values in arguments lets the framework rebuild the fragment with the same text.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;

public class OfferDetailFragment extends Fragment {
	private static final String TITLE_DATA_EXTRA = "title";
	private static final String DESC_DATA_EXTRA = "description";
	private TextViewPlus title;
    private TextViewPlus description;
	private String title_text;
	private String descripton_text;

    /**
     * Either value may be null; it is stored as is, and the text view it reaches shows empty text.
     */
    static OfferDetailFragment newInstance(String _title, String _desc) {
    	OfferDetailFragment f = new OfferDetailFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_DATA_EXTRA, _title);
        args.putString(DESC_DATA_EXTRA, _desc);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields fall back to null when the fragment was created without arguments, for
        // example through a plain constructor call rather than newInstance.
        title_text = getArguments() != null ? getArguments().getString(TITLE_DATA_EXTRA) : null;
        descripton_text = getArguments() != null ? getArguments().getString(DESC_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.offer_detail_fragment, container, false);
        title = (TextViewPlus)v.findViewById(R.id.offer_title);
        description = (TextViewPlus)v.findViewById(R.id.offer_description);
        title.setText(title_text);
        description.setText(descripton_text);

        return v;
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
