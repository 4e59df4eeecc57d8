/*
 * Plays the video whose address arrives in the "url" intent extra in a VideoView with a standard
 * MediaController, starting playback as soon as the activity is created.
 */
package com.telvaria.efpe;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class EPlayerActivity extends Activity {

    private VideoView fVideoView;
    private MediaController fMediaController;
    private String fMovieURL;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerlayout);

        fVideoView = (VideoView) findViewById(R.id.videoPlayer);
        fMediaController = new MediaController(this);
        // Anchoring ties the controller's position on screen to the video view.
        fMediaController.setAnchorView(fVideoView);
        fVideoView.setMediaController(fMediaController);

        fMovieURL = getIntent().getStringExtra("url");
        fVideoView.setVideoURI(Uri.parse(fMovieURL));
        fVideoView.start();
    }

}
