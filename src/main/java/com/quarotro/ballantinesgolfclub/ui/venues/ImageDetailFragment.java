/*
 * Shows one image from a url: newInstance keeps the url in the fragment arguments, onCreate reads
 * it back, and onCreateView loads it into the ImageView through Picasso. The arguments are kept
 * across recreation, so a restored fragment finds its url again.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarotro.ballantinesgolfclub.R;
import com.squareup.picasso.Picasso;

/**
 * One image of the venue carousel. The url comes complete (host plus the image's relative path).
 */
public class ImageDetailFragment extends Fragment {

    private static final String IMAGE_DATA_EXTRA = "extra_image_data";

    private String mImageUrl;
    private ImageView mImageView;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        f.setArguments(args);

        return f;
    }

    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was made without arguments, e.g. through the empty constructor.
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image_detail);

        // fit waits for the view to be measured and scales to its size; centerCrop fills it and
        // crops the rest.
        Picasso.with(getActivity()).load(mImageUrl).fit().centerCrop().into(mImageView);

        return v;
    }
}
