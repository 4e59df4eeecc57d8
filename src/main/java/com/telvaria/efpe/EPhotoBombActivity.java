/*
 * Lets the user page through a ring of nine character drawings, pick one, take or choose a photo,
 * and then view and share a composed image. The arrow buttons and GestureView swipes call rollLeft
 * or rollRight, which slide a new CharacterView in and the old one out over 500 ms. A tap on the
 * flipper, or a pick gesture, opens a PickerOverlay; its result comes back through
 * onActivityResult to a CharacterOverlay and then a ShareOverlay, each appended to overlayStack,
 * whose last entry the back key consults. authTwitter and twitterAuthenticate run a PIN-based
 * OAuth login on ThreadPool, post results back through a Handler and cache the tokens in
 * SharedPreferences.
 */
package com.telvaria.efpe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvaria.efpe.overlay.CharacterOverlay;
import com.telvaria.efpe.overlay.FormOverlay;
import com.telvaria.efpe.overlay.PickerOverlay;
import com.telvaria.efpe.overlay.ShareOverlay;
import com.telvaria.efpe.services.BackgroundServiceConnector;
import com.telvaria.efpe.util.AlertUtil;
import com.telvaria.efpe.util.Broadcast;
import com.telvaria.efpe.util.ThreadPool;
import com.telvaria.efpe.view.CharPickerView;
import com.telvaria.efpe.view.CharacterView;
import com.telvaria.efpe.view.GestureView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Listens for "STARTDRAG" broadcasts so that dispatchTouchEvent can reroute the rest of a touch
 * gesture.
 */
public class EPhotoBombActivity extends Activity implements Broadcast.Listener<CharPickerView> {

	private static final boolean DEBUG = false;

	private CharacterView fView;
	private View fLeft, fRight;
	private RelativeLayout fViewFlipper;
	/**
	 * Set when a roll starts and cleared in its onAnimationEnd, so a second roll cannot start
	 * while one is still running.
	 */
	private boolean fInAnimation;
	/**
	 * Index shared by the four parallel character arrays, kept in 0..8 by wrapping in rollLeft and
	 * rollRight.
	 */
	private int fIndex;
	private BackgroundServiceConnector fMusic;
	public static final String TOUCHEVENT = "TOUCHEVENT";

	/**
	 * Static Twitter state outlives the activity: authTwitter fills fTwitter and fRequestToken,
	 * and twitterAuthenticate reads both.
	 */
	private static Twitter fTwitter;
	private static String fRequestPage;
	protected static RequestToken fRequestToken;
	private static final int CAMERARESULT = 1000;
	private static final int GALLERYRESULT = 1001;
	private static final int TWITTERRESULT = 1002;

	/**
	 * Picker drawings, parallel to CHARWIDTH, CHAROFFSET and CHARDISPID; only CHARID.length is
	 * checked when wrapping fIndex, so all four arrays must stay the same length.
	 */
	private static final int[] CHARID = {
			R.drawable.picker_1_scorch,
			R.drawable.picker_2_gary,
			R.drawable.picker_3_kip,
			R.drawable.picker_4_lena,
			R.drawable.picker_5_kira,
			R.drawable.picker_6_shanker,
			R.drawable.picker_7_merdoc,
			R.drawable.picker_8_io,
			R.drawable.picker_9_thurman,
	};
	/**
	 * Passed with the same index to CharacterView.setDrawing together with the drawable and
	 * offset.
	 */
	private static final int[] CHARWIDTH = {
			320,
			320,
			320,
			320,
			320,
			320,
			320,
			536,
			398,
	};

	private static final int[] CHAROFFSET = {
			0,0,0,0,0,0,0,108,-46,
	};

	/**
	 * Drawing shown over the photo in CharacterOverlay, chosen by fIndex at the moment submitImage
	 * runs.
	 */
	private static final int[] CHARDISPID = {
		R.drawable.ch_1_scorch,
		R.drawable.ch_2_gary,
		R.drawable.ch_3_kip,
		R.drawable.ch_4_lena,
		R.drawable.ch_5_kira,
		R.drawable.ch_6_shanker,
		R.drawable.ch_7_merdoc,
		R.drawable.ch_8_io,
		R.drawable.ch_9_thurman,
	};

	/**
	 * Overlays in the order they were presented; the last one is on top, and each overlay's goBack
	 * callback removes the last entry.
	 */
	private LinkedList<FormOverlay> overlayStack = new LinkedList<FormOverlay>();
	private CharacterOverlay fCharOverlay;

	/**
	 * startDragDetected is set on ACTION_DOWN; redirectDragRequest is cleared on ACTION_DOWN and
	 * set by a STARTDRAG broadcast.
	 */
	private boolean startDragDetected, redirectDragRequest;

	/**
	 * Gives the view twice the screen width, centred, with negative half-width margins on both
	 * sides; for a 720 px screen that is 1440 px wide with -360 px margins. With addToStart the
	 * view goes to index 0, so it is drawn beneath the existing children.
	 */
	private void addToFlipper(View v, ViewGroup vg, boolean addToStart) {
		int w = getResources().getDisplayMetrics().widthPixels;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				2 * w, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.setMargins(-w / 2, 0, -w / 2, 0);
		if (addToStart) vg.addView(v, 0,lp);
		else vg.addView(v, lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photobomb);

		View v = findViewById(R.id.close);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		fLeft = findViewById(R.id.left);
		fLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rollLeft();
			}
		});

		fRight = findViewById(R.id.right);
		fRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rollRight();
			}
		});

		fViewFlipper = (RelativeLayout) findViewById(R.id.viewFlipper);
		fViewFlipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});
		
		GestureView g = (GestureView) findViewById(R.id.gestureOverlay);
		g.setCallback(new GestureView.Callback() {

			@Override
			public void goRight() {
				rollRight();
			}

			@Override
			public void goLeft() {
				rollLeft();
			}

			@Override
			public void pick(float r) {
				doNext();
			}
		});

		// Browsing starts with the first character, and the flipper initially holds only this one
		// view.
		fIndex = 0;
		fView = new CharacterView(this);
		fView.setDrawing(CHARID[0], CHARWIDTH[0], CHAROFFSET[0]);
		addToFlipper(fView, fViewFlipper, false);
		setLeftRight();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new connector is made on each start and unbound in onStop, while onResume and onPause
		// only toggle participation.
		fMusic = new BackgroundServiceConnector(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		fMusic.unbind(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		Broadcast.removeListener(this);
		fMusic.stopParticipating();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The STARTDRAG listener is registered only while the activity is resumed.
		Broadcast.addListener("STARTDRAG", this);
		fMusic.startParticipating();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Overlays still on the stack when the activity is destroyed are unloaded here.
		for (FormOverlay overlay : overlayStack) overlay.viewDidUnload();
	}

	/**
	 * Process the back button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, either by the top overlay or by finishing the activity;
		// other keys go to the default handling.
		boolean rval = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (! goBack()) {
				finish();
			}
			break;
		default:
			rval = super.onKeyDown(keyCode, event);
			break;
		}
		return rval;
	}

	/**
	 * Returns false when the stack is empty or the top overlay refuses, which makes onKeyDown
	 * finish the activity.
	 */
	private boolean goBack() {
		if (overlayStack.size() > 0) {
			FormOverlay overlay = overlayStack.getLast();
			if (overlay.canGoBack()) {
				overlay.removeOverlay();
				return true;
			}
		}
		return false;
	}

	/**
	 * Unloads every overlay, detaches its view from its parent and empties overlayStack.
	 */
	private void reset() {
		for (FormOverlay overlay : overlayStack) {
			overlay.viewDidUnload();
			View v = overlay.getView();
			if (v != null) {
				ViewGroup g = (ViewGroup) v.getParent();
				if (g != null) g.removeView(v);
			}
		}
		overlayStack.clear();
		// Only a request to the VM to collect the released overlays.
		System.gc();
	}

	/**
	 * The picker's value 0 opens the camera screen and any other value opens a gallery chooser;
	 * the photo comes back in onActivityResult under the matching request code.
	 */
	private void doNext() {
        PickerOverlay picker = new PickerOverlay(this, R.layout.overlay_picker, new FormOverlay.Callback() {

			@Override
			public void goNext(int value) {
				if (value == 0) {
					Intent myIntent = new Intent(EPhotoBombActivity.this, ECameraActivity.class);
					startActivityForResult(myIntent, CAMERARESULT);
				} else {
					Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
					myIntent.setType("image/*");
					startActivityForResult(Intent.createChooser(myIntent, "Select Picture"), GALLERYRESULT);
				}
			}

			@Override
			public void goBack() {
				overlayStack.removeLast();
			}
		});
		picker.presentOverlay(findViewById(R.id.rootView));
		overlayStack.addLast(picker);
	}

	/**
	 * The camera screen returns a file path in the "file" extra. A gallery result is resolved to
	 * its MediaStore DATA path when possible. The login screen returns the PIN in the "token"
	 * extra. Results that are not RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		switch (requestCode) {
		case CAMERARESULT:
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("file");
				uri = Uri.fromFile(new File(result));
				submitImage(uri);
			}
			break;
		case GALLERYRESULT:
			if (resultCode == RESULT_OK) {
				uri = data.getData();

				//attempt to switch to local file
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				String picturePath = null;
				// The query can return null, an empty cursor or no DATA column; in each case
				// picturePath stays null and the content Uri is used directly.
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}

				// if we got the picture path, use it, otherwise continue with the URI
				if (picturePath == null) {
					submitImage(uri);
				} else {
					submitImage(Uri.fromFile(new File(picturePath)));
				}
			}
			break;
		case TWITTERRESULT:
			if (resultCode == RESULT_OK) {
				String pin = data.getStringExtra("token");
				twitterAuthenticate(pin);
			}
			break;
		}
	}

	/**
	 * Builds the preview overlay from the photo and the current character's display drawing. On
	 * IOException an alert is shown, and goBack() runs once it is dismissed; the overlay is never
	 * pushed, so overlayStack is left unchanged.
	 */
	private void submitImage(Uri uri) {
		fCharOverlay = new CharacterOverlay(this, R.layout.overlay_charpreview, new FormOverlay.Callback() {

			@Override
			public void goNext(int value) {
				shareImage();
			}

			@Override
			public void goBack() {
				overlayStack.removeLast();
				fCharOverlay = null;
			}
		});
		try {
			fCharOverlay.setBackground(uri);
		} catch (IOException e) {
			AlertUtil.message(this, "Unable to use image", "Unable to use the specified image for your photograph", new AlertUtil.Callback() {

				@Override
				public void done() {
					goBack();
				}
			});
			return;
		}
		// Pushed only after the background was set, so a failed image leaves nothing on the stack.
		fCharOverlay.setCharacter(CHARDISPID[fIndex]);
		fCharOverlay.presentOverlay(findViewById(R.id.rootView));
		overlayStack.addLast(fCharOverlay);
	}
	
	/**
	 * Reached only from fCharOverlay's goNext, so fCharOverlay is set here. Share value 0 resets
	 * to character browsing, 1 finishes the activity, and any other value does nothing.
	 */
	private void shareImage() {
		ShareOverlay share = new ShareOverlay(this, R.layout.overlay_share, new FormOverlay.Callback() {
			
			@Override
			public void goNext(int value) {
				if (value == 0) reset();
				else if (value == 1) finish();
			}
			
			@Override
			public void goBack() {
				overlayStack.removeLast();
			}
		});
		share.setBitmap(fCharOverlay.generateImage());
		share.presentOverlay(findViewById(R.id.rootView));
		overlayStack.addLast(share);
	}
	
	/**
	 * Both arrows are always shown, because browsing wraps around in both directions.
	 */
	private void setLeftRight() {
		fLeft.setVisibility(View.VISIBLE);
		fRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Steps backwards with wrap, e.g. fIndex 0 becomes -1 and then 8. The new view is inserted
	 * beneath the current one and slides in from one view-width to the left while fading in; the
	 * old view slides one width right while fading out, and is removed when its animation ends.
	 */
	private void rollLeft() {
		if (! fInAnimation) {
			fInAnimation = true;
			fIndex--;
			if (fIndex < 0) fIndex += CHARID.length;
			final CharacterView newView = new CharacterView(this);
			final CharacterView oldView = fView;
			newView.setDrawing(CHARID[fIndex], CHARWIDTH[fIndex], CHAROFFSET[fIndex]);
			addToFlipper(newView, fViewFlipper, true);
			// Start time, used only to print the animation's elapsed time when it ends.
			final long tm = System.currentTimeMillis();

			AnimationSet set = new AnimationSet(true);
			set.setDuration(500);
			Animation.AnimationListener anim = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					long tt = System.currentTimeMillis();
					System.out.println("delta: " + (tt - tm));
					fViewFlipper.removeView(oldView);
					setLeftRight();
					fInAnimation = false;
				}
			};
			set.setAnimationListener(anim);
			TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			translate.setDuration(500);
			set.addAnimation(translate);
			AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
			alpha.setDuration(500);
			set.addAnimation(alpha);
			fView.startAnimation(set);

			// fView switches to the incoming view at once, while oldView keeps the outgoing one
			// for removal in onAnimationEnd.
			fView = newView;
			AnimationSet set2 = new AnimationSet(true);
			set2.setDuration(500);
			TranslateAnimation translate2 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, -1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			translate2.setDuration(500);
			set2.addAnimation(translate2);
			AlphaAnimation alpha2 = new AlphaAnimation(0f, 1f);
			alpha2.setDuration(500);
			set2.addAnimation(alpha2);
			newView.startAnimation(set2);
		}
	}

	/**
	 * Steps forwards with wrap, e.g. fIndex 8 becomes 0. The new view is added on top and slides
	 * in from the right while fading in; the old view slides one width left while fading out, and
	 * its animation set has no listener.
	 */
	private void rollRight() {
		if (! fInAnimation) {
			fInAnimation = true;
			fIndex++;
			if (fIndex >= CHARID.length) fIndex = 0;
			final CharacterView newView = new CharacterView(this);
			final CharacterView oldView = fView;

			newView.setDrawing(CHARID[fIndex], CHARWIDTH[fIndex], CHAROFFSET[fIndex]);
			addToFlipper(newView, fViewFlipper, false);

			AnimationSet set = new AnimationSet(true);
			set.setDuration(500);
			Animation.AnimationListener anim = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal happens in the incoming view's listener; both animations last 500
					// ms.
					fViewFlipper.removeView(oldView);
					setLeftRight();
					fInAnimation = false;
				}
			};
			set.setAnimationListener(anim);
			TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			translate.setDuration(500);
			set.addAnimation(translate);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(500);
			set.addAnimation(alpha);
			newView.startAnimation(set);

			fView = newView;
			AnimationSet set2 = new AnimationSet(true);
			set2.setDuration(500);
			TranslateAnimation translate2 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			translate2.setDuration(500);
			set2.addAnimation(translate2);
			AlphaAnimation alpha2 = new AlphaAnimation(1f, 0f);
			alpha2.setDuration(500);
			set2.addAnimation(alpha2);
			oldView.startAnimation(set2);
		}
	}

	/**
	 * Receives the access token and secret, either from the cache or after the PIN exchange.
	 */
	public interface TwitterAuthCallback {
		public void authTokens(String token, String secret);
	}

	/**
	 * Stored only when a network login is needed, and called later by twitterAuthenticate on the
	 * main thread.
	 */
	private TwitterAuthCallback fTwitterCallback;
	/**
	 * Consumer credentials given to twitter4j when the request token is first fetched.
	 */
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * With both tokens cached, the callback runs at once on the calling thread. Otherwise a pool
	 * thread fetches a request token and its authorization URL, and the main thread opens
	 * ETwitterActivity, whose PIN returns as TWITTERRESULT. new Handler() binds to the calling
	 * thread, so this must be called from a thread with a Looper.
	 */
	public void authTwitter(final TwitterAuthCallback twitterAuthCallback) {
		SharedPreferences sp = getSharedPreferences("twitterPrefs", 0);
		final String authToken = sp.getString("authtoken", null);
		final String authSecret = sp.getString("authsecret", null);
		if ((authToken != null) && (authSecret != null)) {
			twitterAuthCallback.authTokens(authToken, authSecret);
			return;
		}
		fTwitterCallback = twitterAuthCallback;
		final Handler handler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// fRequestPage is static and is fetched only once per process. Later calls,
					// from any instance, reuse it together with the static fRequestToken.
					if (fRequestPage == null) {
						fTwitter = new TwitterFactory().getInstance();
						fTwitter.setOAuthConsumer(
								TWITTER_CONSUMER_KEY, 
								TWITTER_CONSUMER_SECRET);
						fRequestToken = fTwitter.getOAuthRequestToken();
						fRequestPage = fRequestToken.getAuthorizationURL();
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							Intent myIntent = new Intent(EPhotoBombActivity.this, ETwitterActivity.class);
							myIntent.putExtra("url", fRequestPage);
							startActivityForResult(myIntent, TWITTERRESULT);
						}});
				} catch (TwitterException e) {
					Log.d("EFPE", "Unable to log in", e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(EPhotoBombActivity.this, "Unable to connect to Twitter", Toast.LENGTH_LONG).show();							
						}

					});
					return;
				}
			}
		};
		ThreadPool.shared().enqueue(r);		
	}

	/**
	 * Exchanges the PIN for an access token on a pool thread, using the static fTwitter and
	 * fRequestToken set in authTwitter. On success the main thread saves the tokens and then calls
	 * fTwitterCallback; on failure it shows a toast.
	 */
	private void twitterAuthenticate(final String pin) {
		final Handler handler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					AccessToken tok = fTwitter.getOAuthAccessToken(fRequestToken, pin);
					final String authToken = tok.getToken();
					final String authSecret =  tok.getTokenSecret();
					
					handler.post(new Runnable() {

						@Override
						public void run() {
							SharedPreferences sp = getSharedPreferences("twitterPrefs", 0);
							SharedPreferences.Editor e = sp.edit();
							e.putString("authtoken", authToken);
							e.putString("authsecret", authSecret);
							// commit writes synchronously, so the tokens are stored before the
							// callback runs.
							e.commit();
							fTwitterCallback.authTokens(authToken, authSecret);
						}
					});
				} catch (TwitterException e) {
					Log.d("EFPE", "Unable to log in", e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(EPhotoBombActivity.this, "Unable to connect to Twitter", Toast.LENGTH_LONG).show();							
						}
					});
					return;
				}
			}
		};
		ThreadPool.shared().enqueue(r);	
	}

    /**
     * Each ACTION_DOWN clears the redirect flag. Once a STARTDRAG broadcast sets it during a
     * gesture, every later event of that gesture is broadcast as TOUCHEVENT and consumed instead
     * of reaching the views, until the next ACTION_DOWN.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startDragDetected = true;
            redirectDragRequest = false;
        }
        boolean rv;
        if (redirectDragRequest) {
            Broadcast.broadcast(TOUCHEVENT, event);
            rv = true;
        } else {
            rv = super.dispatchTouchEvent(event);
        }
        return rv;
    }

	/**
	 * The CharPickerView value is ignored; only the type matters. startDragDetected is never
	 * cleared in this class, so after the first touch-down any STARTDRAG turns on redirection.
	 */
	@Override
	public void receiveBroadcast(String type, CharPickerView value) {
		if ("STARTDRAG".equals(type)) {
			if (startDragDetected) {
				redirectDragRequest = true;
			}
		}
	}
}
