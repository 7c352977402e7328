/*
 * Full-screen viewer for a reward image. onCreate reads the image URL and file name from the
 * intent extras, shows a title and a download action in the action bar, and loads the URL into the
 * ImageView with Picasso, scaled to fit. Tapping download first checks the connection through the
 * base activity. It then shows a confirmation dialog whose text depends on whether Wi-Fi is on,
 * and confirming hands the stored URL and name to RewardsUtil.downloadFile. The base class's
 * message-showing flag keeps repeated taps from stacking dialogs.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.ui.rewards.util.RewardsUtil;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.squareup.picasso.Picasso;

public class ImageViewerrActivity extends MainActivity implements View.OnClickListener, RewardsUtil.DownloadFileRewardListener {


    private final static String TAG = ImageViewerrActivity.class.getSimpleName();
    /**
     * Intent extra keys that onCreate reads for the file name and the image URL.
     */
    public static final String KEY_FILENAME = "image_name";
    public static final String KEY_URL = "image_url";

    String url;
    String filename;
    ImageView imageView;
    Context ctx;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

        // Each extra is optional. A missing URL leaves the image empty because Picasso is skipped,
        // and a missing file name stays null.
        if(getIntent()!=null && getIntent().getExtras()!=null)
        {
            if(getIntent().getExtras().get(KEY_FILENAME)!=null) {
                filename = getIntent().getExtras().getString(KEY_FILENAME);
            }
            if(getIntent().getExtras().get(KEY_URL)!=null) {
                url = getIntent().getExtras().getString(KEY_URL);
            }
        }

        TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
        title.setText(getResources().getString(R.string.digital_reward));
        title.setVisibility(View.VISIBLE);
        ImageView download = (ImageView) findViewById(R.id.action_download);
        download.setVisibility(View.VISIBLE);

        ctx = this;
        imageView = (ImageView)findViewById(R.id.image);

        LogUtils.LOGD(TAG, "url:"+url);

        if(url!=null)
        {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            int minSize = Math.max(width, height);

            // fit() scales the image to the ImageView's measured size, and Picasso waits for
            // layout to learn that size.
            Picasso.with(this).load(url).fit().into(imageView);
        }
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // Reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.action_download:
                // Nothing happens unless checkInternet_message() returns true; the dialog text
                // differs between Wi-Fi and other connections.
                if (checkInternet_message()) {
                    if (Utils.isWifiConnected(this)) {
                        showMessageDialogDownload(getResources().getString(R.string.download_this_reward), getResources().getString(R.string.do_you_want_download));
                    } else {
                        showMessageDialogDownload(getResources().getString(R.string.download_this_reward), getResources().getString(R.string.download_on_data));
                    }
                }
                break;
        }
    }


    public void showMessageDialogDownload(String title, String message) {
        // The flag is set while the dialog is open and cleared by either button, so only one
        // download dialog opens at a time.
        if (!isMessageShowing()) {
            setMessageShowing(true);
            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setMessageShowing(false);
                        }
                    })
                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setMessageShowing(false);
                            // Uses the URL and file name read from the intent, with -1 as the
                            // position argument.
                            downloadImage(-1, url, filename);
                        }
                    });
            alert.show();
        }
    }

    public void downloadImage(int pos, String url, String filename) {
        // The fixed type argument 1 and the position go to RewardsUtil.downloadFile, which reports
        // back through the listener methods of this activity below.
        RewardsUtil.downloadFile(this, pos, url, filename, 1, this);
    }

    @Override
    public void onDownloadVideoRewardSuccess(int pos, String filename, int type) {

    }

    @Override
    public void onDownloadVideoRewardError() {

    }

    @Override
    public void onDownloadImageRewardSuccess(String filename, int type) {

    }

    @Override
    public void onDownloadImageRewardError() {

    }

    @Override
    public void onDownloadProgress(int pos, int progress) {

    }



}
