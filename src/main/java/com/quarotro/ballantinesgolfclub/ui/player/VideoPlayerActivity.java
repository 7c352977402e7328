/*
 * Plays an MP4 file kept in the public Movies folder, in a subfolder named after the app_name
 * string, and resumes it where it stopped after the activity is recreated. onCreate reads the file
 * name from the intent, restores any saved position, registers this activity as the prepared and
 * completion listener, attaches a controller and then calls loadVideo. Once the player is
 * prepared, onPrepared seeks to the restored position and starts playback, while
 * onSaveInstanceState records the position for the next instance. The controller's show and hide
 * also show and hide the top bar that holds the back button.
 */
package com.quarotro.ballantinesgolfclub.ui.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;

import java.io.File;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener ,
        MediaPlayer.OnPreparedListener, View.OnClickListener{


    public static final String KEY_FILENAME = "video_name";
    LinearLayout action_bar_back_view;

    private VideoView videoPlayer;
    String filename;
    /**
     * Boxed so that null can mean no saved position; it holds milliseconds as returned by
     * getCurrentPosition.
     */
    Integer position;

    private static final String TAG = "VIDEO";
    static final String STATE_POSITION = "player_second";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        action_bar_back_view= (LinearLayout ) findViewById(R.id.action_bar_back_view);
        action_bar_back_view.setBackgroundColor(getResources().getColor(R.color.opacity_white_video));
        TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed)findViewById(R.id.venue_title_actionbar);
        title.setText("");
        title.setVisibility(View.GONE);

        videoPlayer = (VideoView) findViewById(R.id.player);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get(KEY_FILENAME) != null ){
            filename = getIntent().getExtras().getString(KEY_FILENAME);
            // The test looks for mp4 anywhere in the name: "swing" becomes "swing.mp4", while
            // "swing.mp4" is kept as it is.
            if (!filename.contains("mp4"))
                filename = filename + ".mp4";
        }

        LogUtils.LOGD(TAG, "starting filename" + filename);

        //Restore the current position
        if(savedInstanceState != null){
            // On a fresh start position stays null, so onPrepared plays from the beginning.
            position = savedInstanceState.getInt(STATE_POSITION);
            LogUtils.LOGD(TAG, "second saved=" + position);
        }

        videoPlayer.setOnPreparedListener(this);
        videoPlayer.setOnCompletionListener(this);
        videoPlayer.setKeepScreenOn(true);

        // Must be created after action_bar_back_view is looked up, because its show and hide
        // change that view.
        MyMedia mediaController = new MyMedia(this);
        mediaController.setAnchorView(videoPlayer);
        videoPlayer.setMediaController(mediaController);

        loadVideo();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Save the current state
        if(videoPlayer!=null){
            outState.putInt(STATE_POSITION, videoPlayer.getCurrentPosition());
        }

        super.onSaveInstanceState(outState);
    }

    public void loadVideo(){
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        LogUtils.LOGD(TAG, "Root external storage=" + root);

        // For a filename of swing.mp4 this gives the Movies directory path, then the app name,
        // then swing.mp4, joined by slashes.
        String videoPath = root.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) +"/"+filename;

        LogUtils.LOGI(TAG, "videoPath=" + videoPath);
        //Set the path as the video to be loaded
        videoPlayer.setVideoPath(videoPath);
    }

    class MyMedia extends MediaController{

        public MyMedia(Context context) {
            super(context);
        }

        @Override
        public void show() {
            super.show();
            action_bar_back_view.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            super.hide();
            action_bar_back_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtils.LOGD(TAG, "preparing" + position);
        // Seeking happens before start, so playback resumes at the saved millisecond instead of
        // replaying from zero.
        if(position != null){
            videoPlayer.seekTo(position);
        }

        videoPlayer.start();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }


    /**
     * Reports ACTION_DOWN as handled and every other action as not handled.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_button:
                // RESULT_OK is returned to the caller whenever the back button ends playback.
                setResult(RESULT_OK);
                finish();
                break;

        }
    }
}
