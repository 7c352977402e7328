package com.quarotro.ballantinesgolfclub.ui.scorecard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLight;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.squareup.picasso.Picasso;

/**
 * Shows one medal's name, subtitle and description from the intent extras. The image is loaded
 * only when EXTRA_PARAM_TRANSITION is true, and then the image view is the target of a shared
 * element transition.
 */
public class MedalDetailsActivity extends MainActivity implements View.OnClickListener
{

    public static final String EXTRA_PARAM_TRANSITION = "transition";
    public static final String EXTRA_PARAM_NAME = "name";
    public static final String EXTRA_PARAM_SUBTITLE = "subtitle";
    public static final String EXTRA_PARAM_DESCRIPTION = "description";
    public static final String EXTRA_PARAM_IMAGE = "image";
    TextViewPlusLight title, description;
    TextViewPlusRegularCondensed name;
    public static final String VIEW_IMAGE = "image";
    boolean isTransition = false;
    String name_text, subtitle_text, decription_text, image_text;
    private ImageView mHeaderImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_details);

        mHeaderImageView = (ImageView) findViewById(R.id.imageview_detail);

        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // Extras are read only when the transition key is present. MyMedalsFragment always
            // puts it, as true or false. Without it every text stays null, and name_text may reach
            // the analytics call as null.
            if (getIntent().getExtras().get(EXTRA_PARAM_TRANSITION) != null)
            {
                isTransition = getIntent().getExtras().getBoolean(EXTRA_PARAM_TRANSITION, false);
                name_text = getIntent().getExtras().getString(EXTRA_PARAM_NAME);
                subtitle_text = getIntent().getExtras().getString(EXTRA_PARAM_SUBTITLE);
                decription_text = getIntent().getExtras().getString(EXTRA_PARAM_DESCRIPTION);
                image_text = getIntent().getExtras().getString(EXTRA_PARAM_IMAGE);
            }
        }

        name = (TextViewPlusRegularCondensed) findViewById(R.id.medal_details_name);
        title = (TextViewPlusLight) findViewById(R.id.medal_details_title);
        description = (TextViewPlusLight) findViewById(R.id.medal_details_description);

        if (name_text != null)
        {
            name.setText(name_text);
        }

        if (subtitle_text != null)
        {
            title.setText(subtitle_text);
        }

        if (decription_text != null)
        {
            description.setText(decription_text);
        }

        // Medals opened with the flag false get no remote image here.
        if (isTransition)
        {
            // Must equal the name paired with the list item image in MyMedalsFragment
            // (VIEW_IMAGE), or the shared element is not matched.
            ViewCompat.setTransitionName(mHeaderImageView, VIEW_IMAGE);

            if (image_text != null)
            {
                loadItem();
            }
        }

        DbiAnalytics.trackMedalInteraction(name_text);

    }

    /**
     * Load the item's image into our {@link ImageView}.
     */
    private void loadItem()
    {
        // Load thumbnail image, either with a transition or without depending on the Android
        // version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && addTransitionListener())
        {
            loadThumbnail();
        } else
        {
            loadFullSizeImage();
        }
    }

    /**
     * Load thumbnail image into the ImageView
     */
    private void loadThumbnail()
    {
        if (image_text != null)
        {
            // The URL is the host string resource followed by image_text. For example, a host
            // ending in "/" plus "medals/1.png" gives "<host>medals/1.png", so image_text must be
            // a path relative to that host.
            Picasso.with(this)
                    .load(getString(R.string.host) + image_text)
                    .fit()
                    .into(mHeaderImageView);
        }
    }

    /**
     * Load a larger version of the image into the ImageView.
     */
    private void loadFullSizeImage()
    {

        if (image_text != null)
        {
            Picasso.with(this)
                    .load(getString(R.string.host) + image_text)
                    .fit()
                    .into(mHeaderImageView);
        }
    }

    /**
     * Try and add a {@link Transition.TransitionListener} to the entering shared element
     * {@link Transition}, so that the full-size image is loaded once the transition
     * has completed.
     *
     * @return true if we were successful in adding a listener to the enter transition
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener()
    {
        // Null when this window has no shared element enter transition. Then false is returned and
        // the caller loads directly.
        final Transition transition = getWindow().getSharedElementEnterTransition();

        if (transition != null)
        {
            // There is an entering shared element transition so add a listener to it
            transition.addListener(new Transition.TransitionListener()
            {
                // The listener removes itself on end and on cancel, so it runs at most once. On
                // cancel, only the earlier load is shown.
                @Override
                public void onTransitionEnd(Transition transition)
                {
                    // As the transition has ended, we can now load the full-size image
                    loadFullSizeImage();

                    // Make sure we remove ourselves as a listener
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionStart(Transition transition)
                {
                    // No-op
                }

                @Override
                public void onTransitionCancel(Transition transition)
                {
                    // Make sure we remove ourselves as a listener
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionPause(Transition transition)
                {
                    // No-op
                }

                @Override
                public void onTransitionResume(Transition transition)
                {
                    // No-op
                }
            });
            return true;
        }

        // If we reach here then we have not added a listener
        return false;
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.back_button:
                // The API check is needed because finishAfterTransition and the shared element
                // transition calls exist only from Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow().getSharedElementEnterTransition() != null)
                {
                    finishAfterTransition();
                }else{
                    finish();
                }
                break;

            case R.id.button_share_medal:
                DbiAnalytics.trackShareInteraction(name_text);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String shareTitle = getResources().getString(R.string.share_via);
                shareIntent.putExtra(Intent.EXTRA_TEXT, name_text);
                shareIntent.setType("text/plain");
                Intent chooser = Intent.createChooser(shareIntent, shareTitle);
                // Without this check, startActivity could throw ActivityNotFoundException when no
                // app handles text/plain ACTION_SEND. Only the medal name is shared.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }

                break;

        }
    }
}
