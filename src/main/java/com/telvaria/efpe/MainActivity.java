/*
 * Main menu screen. On the first resume in the process, it plays an intro video from the app's raw
 * resources over the menu. When the video ends or is tapped away, the background music resumes and
 * a hint arrow bounces and fades once. Menu picks open the photo, story, game, video and tickets
 * screens; the game first asks Connection for a status, then opens its URL or shows its message.
 * The music button asks the connector for the music status, and the reply arrives as a local
 * "MusicStatus" broadcast that switches the music and its icon.
 */
package com.telvaria.efpe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telvaria.efpe.services.BackgroundServiceConnector;
import com.telvaria.efpe.util.Connection;
import com.telvaria.efpe.view.MenuView;

public class MainActivity extends Activity {
	private MenuView fMenuView;
	private VideoView fVideoView;
	private View fVideoPlayer;
	private BackgroundServiceConnector fMusic;
	private ImageView fMusicButton;
	private BroadcastReceiver fStatusReceiver;
	/**
	 * True while a game status request is pending, so repeated taps start only one request.
	 */
	private boolean fRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		fMenuView = ((MenuView)findViewById(R.id.menuView));
		fMenuView.setCallback(new MenuView.Callback() {
			
			@Override
			public void select(int index) {
				doMenuItem(index);
				
			}
		});
		
		fVideoPlayer = findViewById(R.id.videoPlayer);
		fVideoView = (VideoView) findViewById(R.id.videoView);
		fVideoPlayer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishMovie();
			}
		});
		
		
		fMusicButton = (ImageView) findViewById(R.id.music);
		fMusicButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fMusic.requestStatus();
			}
		});
		
		View down = findViewById(R.id.blink);
		// The hint is hidden at once if it was already shown earlier in this process.
		down.setVisibility(hasBlinked ? View.GONE : View.VISIBLE);
		
		// An android.resource URI built from the package name and raw id lets VideoView play the
		// bundled video.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_vid_2);
		fVideoView.setVideoURI(uri);
		fVideoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				doFinishMovie();
			}
		});
		
	}

	/**
	 * A status of playing pauses the music and shows the off icon, and any other status resumes it
	 * and shows the on icon. Each tap of the music button therefore flips the state through the
	 * broadcast round trip.
	 */
	private void playState(boolean state) {
		if(state) {
			fMusicButton.setImageResource(R.drawable.icon_audio_off);
			fMusic.pauseBackgroundMusic();
		} else {
			fMusicButton.setImageResource(R.drawable.icon_audio_on);
			fMusic.resumeBackgroundMusic();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Registered in onStart and unregistered in onStop, so status replies are handled only
		// while the screen is visible; the field keeps the instance for unregistering.
		LocalBroadcastManager.getInstance(this).registerReceiver(fStatusReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isPlaying = intent.getBooleanExtra("play", false);
				playState(isPlaying);
			}
		}, new IntentFilter("MusicStatus"));
		
		// Recreated on every start because onStop unbinds the previous one.
		fMusic = new BackgroundServiceConnector(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(fStatusReceiver);
		fMusic.unbind(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving by the user's own action, such as the Home key, ends this screen instead of
		// keeping it in the back stack.
		super.onUserLeaveHint();
		finish();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// fHasPlayed is static, so the intro plays once per process; later resumes skip straight
		// to the hint, which itself shows only once.
		if(!fHasPlayed) {
			fVideoView.start();
			fVideoPlayer.setVisibility(View.VISIBLE);
			fVideoView.setVisibility(View.VISIBLE);
		}
		else {
			fVideoPlayer.setVisibility(View.GONE);
			fVideoView.setVisibility(View.GONE);
			
			animateBlink();
		}
		
		fMusic.startParticipating();
	}
	
	@Override
	protected void onPause() {
		fMusic.stopParticipating();
		super.onPause();
	}
	
	/**
	 * Static flags survive new instances of this activity until the process ends.
	 */
	private static boolean fHasPlayed;
	private static boolean hasBlinked = false;
	
	private void doFinishMovie() {
		fVideoView.setVisibility(View.GONE);
		fVideoPlayer.setVisibility(View.GONE);
		
		fMusic.resumeBackgroundMusic();
		
		animateBlink();
		
		// Set last, so finishMovie's guard treats the movie as finished only after the steps above
		// have run.
		fHasPlayed = true;
	}

	/**
	 * After a 500 ms delay, the hint bounces up and down and then drops while fading. hasBlinked
	 * is set when the bounce begins, so neither this activity nor a later one shows it again.
	 */
	private void animateBlink() {
		final View down = findViewById(R.id.blink);
		if(hasBlinked)
			down.setVisibility(View.GONE);
		else {
		
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					hasBlinked = true;
					down.setVisibility(View.VISIBLE);
					
					// Two vertical hops, 300 ms each, with 4 reversed repeats make 5 legs in all,
					// about 1.5 s. The hint then drops and fades for 0.6 s.
					TranslateAnimation a =
						new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0, // From x,
								TranslateAnimation.RELATIVE_TO_SELF, 0, // To x,
								TranslateAnimation.RELATIVE_TO_SELF, 0, // From y,
								TranslateAnimation.RELATIVE_TO_SELF, -0.5f); // To y
					a.setDuration(300);
					a.setRepeatMode(Animation.REVERSE);
					a.setRepeatCount(4);
					
					a.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The set's 600 ms duration is pushed to its children, overriding the
							// 1000 ms set on each, so the drop from -0.5 to 1.0 of the hint's
							// height and the fade both take 0.6 s.
							AnimationSet set = new AnimationSet(true);
							set.setDuration(600);
							
							TranslateAnimation a =
									new TranslateAnimation(
											TranslateAnimation.RELATIVE_TO_SELF, 0, // From x,
											TranslateAnimation.RELATIVE_TO_SELF, 0, // To x,
											TranslateAnimation.RELATIVE_TO_SELF, -0.5f, // From y,
											TranslateAnimation.RELATIVE_TO_SELF, 1.0f); // To y
							a.setDuration(1000);
							
							set.addAnimation(a);

							AlphaAnimation aa =
									new AlphaAnimation(1.0f, 0.0f);
							aa.setDuration(1000);
							set.addAnimation(aa);
							
							set.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									// Without GONE, the hint would reappear at its rest position
									// once the set ends.
									down.setVisibility(View.GONE);
								}
							});
							
							down.startAnimation(set);
						}
					});

					
					down.startAnimation(a);
				}
			}, 500);
		}
	}
	
	private void finishMovie() {
		// The guard keeps the finish steps from running a second time if the video has already
		// completed.
		fVideoView.stopPlayback();
		if(!fHasPlayed)
			doFinishMovie();
	}

	private void doMenuItem(int index) {
		// MenuView reports positions 0 to 4; any other index opens nothing but is still logged.
		switch(index) {
		case 0:
			// photobomb
			startPhotoBomb();
			break;
		case 1:
			// story
			startStoryBook();
			break;
		case 2:
			// game
			startGame();
			break;
		case 3:
			// video
			startVideo();
			break;
		case 4:
			// tickets
			startTickets();
			break;
		}
		
		Log.d("EFPE", "Item " + index);
	}



	private void startPhotoBomb() {
		Intent intent = new Intent(this, EPhotoBombActivity.class);
		// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing here, so opening a menu
		// screen does not finish this activity through the override above.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}
	private void startStoryBook() {
		Intent intent = new Intent(this, EStartStoryBookActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}
	private void startGame() {
		
		
		if(!fRunning) {
			fRunning = true;
			// On success, the pending flag is cleared; a live status opens its URL in
			// EWebActivity, and any other status shows its message in a dialog whose OK button
			// only dismisses it.
			Connection.shared().getStatus(new Connection.Callback() {
				@Override
				public void success(Connection.Status obj) {
					fRunning = false;
					if(obj.isLive()) {
						Intent intent = new Intent(MainActivity.this, EWebActivity.class);
						intent.putExtra("url", obj.getUrl());
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle(obj.getMessage());
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						
						builder.show();
					}
				}
			});
		}
	}
	private void startVideo() {
		Intent intent = new Intent(this, EPlayerActivity.class);
		// EPlayerActivity plays the trailer from this fixed web address.
		intent.putExtra("url", "http://media.example/videos/trailer-1.mp4");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}
	private void startTickets() {
		// The tickets page opens in the same in-app browser as the game.
		Intent intent = new Intent(this, EWebActivity.class);
		intent.putExtra("url", "http://www.fandango.com/escapefromplanetearth_156277/movieoverview");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}


}
