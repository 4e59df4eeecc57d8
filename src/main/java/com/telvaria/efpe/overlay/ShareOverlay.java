/*
 * Lets the user send the composed picture on by email, to the Facebook app or to Twitter, or save
 * it to the phone's pictures. Each of these passes through saveImage(), which writes the bitmap
 * given to setBitmap() to a new PNG in the public pictures directory; that bitmap must therefore
 * be set before any share button is pressed. The Twitter path first asks the hosting
 * EPhotoBombActivity for access tokens. It then uploads on a ThreadPool thread and returns the
 * outcome as a toast through a Handler made on the clicking thread. Start over and main menu end
 * the overlay through doGoNext.
 */
package com.telvaria.efpe.overlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telvaria.efpe.EPhotoBombActivity;
import com.telvaria.efpe.R;
import com.telvaria.efpe.util.AlertUtil;
import com.telvaria.efpe.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Last step: shares the composed picture by email, Facebook or Twitter, or saves it to the
 * phone's pictures. Start over passes 0 and main menu passes 1 as the goNext value.
 */
public class ShareOverlay extends FormOverlay {
    
    /**
     * Package of the Facebook app; sendImage gives the intent to it alone.
     */
    private static final String FACEBOOK = "com.facebook.katana";
    /**
     * The picture to share; each share writes it to a new file.
     */
    private Bitmap fBitmap;
    
    public ShareOverlay(
            Activity activity,
            int layoutID,
            Callback callback)
    {
        super(activity, layoutID, callback);
    }
    
    @Override
    protected void initialize()
    {
        View v = findViewById(R.id.startover);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doGoNext(0);
            }
        });
        v = findViewById(R.id.mainmenu);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doGoNext(1);
            }
        });
        // Email means no package, so sendImage offers every app that takes the intent through a
        // chooser.
        v = findViewById(R.id.email);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendImage(null);
            }
        });
        v = findViewById(R.id.facebook);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendImage(FACEBOOK);
            }
        });
        v = findViewById(R.id.download);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When saving fails, saveImage has already shown an alert, so no toast follows.
                File file = saveImage();
                if (file != null) {
                    // Scanning the file adds it to the media store, so apps that list the phone's
                    // pictures can find it.
                    MediaScannerConnection.scanFile(getActivity(), new String[] { file.getAbsolutePath() }, null, null);
                    Toast.makeText(getActivity(), "The picture was saved to your pictures", Toast.LENGTH_LONG).show();
                }
            }
        });
        v = findViewById(R.id.twitter);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((EPhotoBombActivity)getActivity()).authTwitter(new EPhotoBombActivity.TwitterAuthCallback() {
                    public void authTokens(String token, String secret) {
                        tweetImage(token, secret);
                    }
                });
            }
        });
    }

    @Override
    public boolean canGoBack()
    {
        return true;
    }
    
    @Override
    public void viewDidLoad()
    {
    }
    
    public void setBitmap(Bitmap bitmap)
    {
        fBitmap = bitmap;
    }
    
    /**
     * Writes the picture as a PNG file in the phone's pictures; null, after an alert, if it can't.
     */
    private File saveImage()
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked; if the directory is missing, the FileOutputStream
        // constructor throws a FileNotFoundException, and the alert path below runs.
        dir.mkdirs();
        File file = new File(dir, "photobomb_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream os = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            fBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        }
        catch (IOException e) {
            Log.d("EFPE", "Unable to save image", e);
            AlertUtil.message(getActivity(), "Unable to save image", "The picture could not be saved on this phone");
            return null;
        }
        return file;
    }
    
    /**
     * Hands the picture file to another app: any mail app through a chooser, or the given package.
     */
    private void sendImage(String pkg)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // With a package, the app is checked for a matching activity before any file is written,
        // so a missing Facebook app costs only an alert.
        if (pkg != null) {
            intent.setPackage(pkg);
            if (getActivity().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                AlertUtil.message(getActivity(), "Facebook", "The Facebook app is not installed on this phone");
                return;
            }
        }
        File file = saveImage();
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // Only the email case wraps the intent in a chooser; a named package gets the intent
            // directly.
            getActivity().startActivity(pkg == null ? Intent.createChooser(intent, "Send email") : intent);
        }
    }
    
    /**
     * Posts the picture with a status off the UI thread, then tells the user how it went.
     */
    private void tweetImage(final String token, final String secret)
    {
        // The file is written on the calling thread before the upload starts; if writing fails,
        // nothing is posted.
        final File file = saveImage();
        if (file == null) {
            return;
        }
        final Activity activity = getActivity();
        // A Handler made here is bound to the looper of the clicking thread, so the toast is shown
        // on that thread.
        final Handler handler = new Handler();
        // Uploading needs the network, so it runs on the pool thread rather than the clicking
        // thread.
        ThreadPool.shared().enqueue(new Runnable() {
            public void run() {
                // The success text stays unless a TwitterException replaces it.
                String text = "Your picture was posted to Twitter";
                try {
                    Twitter twitter = new TwitterFactory().getInstance();
                    // The app's consumer credentials come from EPhotoBombActivity, and the user's
                    // access token from the sign-in callback.
                    twitter.setOAuthConsumer(EPhotoBombActivity.TWITTER_CONSUMER_KEY, EPhotoBombActivity.TWITTER_CONSUMER_SECRET);
                    twitter.setOAuthAccessToken(new AccessToken(token, secret));
                    StatusUpdate status = new StatusUpdate("My photo bomb");
                    status.media(file);
                    twitter.updateStatus(status);
                }
                catch (TwitterException e) {
                    Log.d("EFPE", "Unable to tweet", e);
                    text = "Unable to connect to Twitter";
                }
                // A final copy, because the posted Runnable can capture only effectively final
                // locals.
                final String message = text;
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
