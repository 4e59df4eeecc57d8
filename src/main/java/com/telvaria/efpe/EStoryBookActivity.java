/*
 * Shows a nineteen-page picture book with one StoryView per page inside a RelativeLayout, and
 * turns pages with a half-second slide started by the arrow buttons or by swipes reported from a
 * GestureView. fIndex is the one-based page number: the parallel arrays are read at fIndex-1, and
 * the arrows are shown or hidden after each slide so it stays in range. The intent's "type" extra
 * picks the mode. In every mode except READTOMYSELF, the page's clip plays once a slide ends, and
 * in AUTOPLAY the end of each clip turns the page or, on the last page, closes the book.
 * fInAnimation blocks a second turn while one is still sliding.
 */
package com.telvaria.efpe;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.telvaria.efpe.view.GestureView;
import com.telvaria.efpe.view.GestureView.Callback;
import com.telvaria.efpe.view.StoryView;

public class EStoryBookActivity extends Activity {
	
	/**
	 * Reading modes passed in the launching intent's "type" extra; READTOMYSELF is the only one
	 * that plays no audio.
	 */
	public static final int READTOME		= 1;
	public static final int READTOMYSELF	= 2;
	public static final int AUTOPLAY		= 3;
	
	/**
	 * AUDIO, STORY and TEXT are parallel: entry i belongs to page i+1, so all three must keep the
	 * same length and order, and STORY.length is used as the page count.
	 */
	private static final int[] AUDIO = {
		R.raw.audio_01,
		R.raw.audio_02,
		R.raw.audio_03,
		R.raw.audio_04,
		R.raw.audio_05,
		
		R.raw.audio_06,
		R.raw.audio_07,
		R.raw.audio_08,
		R.raw.audio_09,
		R.raw.audio_10,
		
		R.raw.audio_11,
		R.raw.audio_12,
		R.raw.audio_13,
		R.raw.audio_14,
		R.raw.audio_15,
		
		R.raw.audio_16,
		R.raw.audio_17,
		R.raw.audio_18,
		R.raw.audio_19
	};
	
	private static final int[] STORY = {
		R.drawable.story_01,
		R.drawable.story_02,
		R.drawable.story_03,
		R.drawable.story_04,
		R.drawable.story_05,
		
		R.drawable.story_06,
		R.drawable.story_07,
		R.drawable.story_08,
		R.drawable.story_09,
		R.drawable.story_10,
		
		R.drawable.story_11,
		R.drawable.story_12,
		R.drawable.story_13,
		R.drawable.story_14,
		R.drawable.story_15,
		
		R.drawable.story_16,
		R.drawable.story_17,
		R.drawable.story_18,
		R.drawable.story_19
	};

	private static final int[] TEXT = {
		R.drawable.text_01,
		R.drawable.text_02,
		R.drawable.text_03,
		R.drawable.text_04,
		R.drawable.text_05,
		
		R.drawable.text_06,
		R.drawable.text_07,
		R.drawable.text_08,
		R.drawable.text_09,
		R.drawable.text_10,
		
		R.drawable.text_11,
		R.drawable.text_12,
		R.drawable.text_13,
		R.drawable.text_14,
		R.drawable.text_15,
		
		R.drawable.text_16,
		R.drawable.text_17,
		R.drawable.text_18,
		R.drawable.text_19
	};

	
	
	private RelativeLayout fViewFlipper;
	private StoryView fView;
	private View fLeft;
	private View fRight;
	private GestureView fGestures;
	
	/**
	 * One-based page number from 1 to STORY.length; array lookups subtract one.
	 */
	private int fIndex;
	private int fPlayState;
	private MediaPlayer fAudioPlayer;
	/**
	 * True from the start of a slide until its onAnimationEnd; goPrev and goNext return early
	 * meanwhile, so two slides never overlap.
	 */
	private boolean fInAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storyboard);
		
		View v = findViewById(R.id.close);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View vw) {
				finish();
			}
		});
		
		fLeft = findViewById(R.id.left);
		fLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View vw) {
				goPrev();
			}
		});
		
		fRight = findViewById(R.id.right);
		fRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View vw) {
				goNext();
			}
		});
		
		fViewFlipper = (RelativeLayout) findViewById(R.id.viewFlipper);
		
		// A missing "type" extra falls back to READTOMYSELF, so no audio plays.
		fPlayState = getIntent().getIntExtra("type", READTOMYSELF);
		
		
		fGestures = (GestureView) findViewById(R.id.gestureOverlay);
		
		fGestures.setCallback(new Callback() {
			
			@Override
			public void goRight() {
				goNext();
			}
			
			@Override
			public void goLeft() {
				goPrev();
			}

			@Override
			public void pick(float y) {
				// Taps only count on the last page; a tap lower on screen than the y position the
				// StoryView reports closes the book with a click sound.
				if(fIndex == STORY.length) {
					int yp = fView.getYPos();
					if(y > yp) {
						fGestures.playSoundEffect(SoundEffectConstants.CLICK);
						finish();
					}
				}
			}
		});
		
		// The first page is added without animation, and its clip starts at once in the audio
		// modes.
		fIndex = 1;
		fView = new StoryView(this);
		fView.setDrawing(STORY[0], TEXT[0]);
		
		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		fViewFlipper.addView(fView, params);
		setLeftRight();

		if(fPlayState != READTOMYSELF)
			doPlayAudio(fIndex);
	}

	private void setLeftRight() {
		// With 19 pages, fIndex 1 shows only the right arrow and fIndex 19 shows only the left
		// one.
		fLeft.setVisibility(fIndex > 1 ? View.VISIBLE : View.GONE);
		fRight.setVisibility(fIndex >= STORY.length ? View.GONE: View.VISIBLE);
	}

	/**
	 * The new page is inserted at child index 0, beneath the current page, which slides right by
	 * one parent width to uncover it; the old view is removed only when the slide ends.
	 */
	private void goPrev() {
		if(fIndex <= 1 || fInAnimation)
			return;
		
		fInAnimation = true;
		// Decremented before the new view is built, so it reads the arrays at the new fIndex-1.
		--fIndex;
		
		StoryView newView = new StoryView(this);
		final StoryView oldView = fView;
		newView.setDrawing(STORY[fIndex-1], TEXT[fIndex-1]);
		
		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		fViewFlipper.addView(newView, 0, params);
		
		TranslateAnimation t = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		t.setDuration(500);
		t.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				fInAnimation = false;
				fViewFlipper.removeView(oldView);
				setLeftRight();
				
				if(fPlayState != READTOMYSELF)
					doPlayAudio(fIndex);
			}
		});
		// The outgoing view is the one animated; fView then points to the new page, while the
		// listener reaches the old one through the final local.
		fView.startAnimation(t);
		fView = newView;
	}

	/**
	 * The new page is added on top and slides in from one parent width to the right, covering the
	 * current page, which is removed when the slide ends.
	 */
	private void goNext() {
		if(fIndex >= STORY.length || fInAnimation)
			return;
		
		fInAnimation = true;
		++fIndex;
		
		StoryView newView = new StoryView(this);
		final StoryView oldView = fView;
		newView.setDrawing(STORY[fIndex-1], TEXT[fIndex-1]);

		// On the last page, a tap on the page itself also closes the book.
		if(fIndex == STORY.length) {
			newView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		
		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		fViewFlipper.addView(newView, params);
		
		TranslateAnimation t = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		t.setDuration(500);
		t.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				fInAnimation = false;
				fViewFlipper.removeView(oldView);
				
				setLeftRight();
				
				if(fPlayState != READTOMYSELF)
					doPlayAudio(fIndex);
			}
		});
		newView.startAnimation(t);
		fView = newView;
	}
	
	@Override
	public void finish() {
		// Stops and frees any clip still playing, so audio does not go on after the book closes.
		if(fAudioPlayer != null) {
			fAudioPlayer.stop();
			fAudioPlayer.release();
			fAudioPlayer = null;
		}
		
		super.finish();
	}

	/**
	 * Releases the page audio when the activity goes without finish, as on a turn of the phone.
	 */
	@Override
	protected void onDestroy() {
		if(fAudioPlayer != null) fAudioPlayer.release();
		fAudioPlayer = null;
		super.onDestroy();
	}

	
	/**
	 * index is the one-based page number. Any clip still playing is stopped and released first, so
	 * at most one player exists at a time.
	 */
	private void doPlayAudio(int index) {
		if(fAudioPlayer != null) {
			fAudioPlayer.stop();
			fAudioPlayer.release();
			fAudioPlayer = null;
		}
		
		int audioID = AUDIO[index - 1];
		fAudioPlayer = MediaPlayer.create(this, audioID);
		fAudioPlayer.setVolume(100.0f, 100.0f);
		
		// When a clip ends, the player frees itself and clears the field so finish and the next
		// call see null. In AUTOPLAY, goNext plays the next clip after its slide, making a chain
		// that ends by closing the activity on the last page.
		fAudioPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				mp.release();
				fAudioPlayer = null;
				
				if(fPlayState == AUTOPLAY) {
					if(fIndex >= STORY.length) {
						finish();
					}
					else {
						goNext();
					}
				}
			}
		});
		
		fAudioPlayer.start();
	}
}
