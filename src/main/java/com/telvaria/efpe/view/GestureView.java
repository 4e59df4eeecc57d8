/*
 * Turns a horizontal movement of more than 30 pixels from the touch-down point into goLeft or
 * goRight, and a touch released without a swipe into pick with the release Y. Each touch yields at
 * most one swipe, and a swiped touch never picks.
 */
package com.telvaria.efpe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A view that takes swipe gestures. */
public class GestureView extends View
{
	/** A delegate to hold events. */
	public interface Callback
	{
		public void pick(float y);
		public void goLeft();
		public void goRight();
	}
	
	private Callback fCallback;
	private boolean fDown;
	private boolean fHasSwiped;
	private float fStart;

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureView(Context context) {
		super(context);
	}
	
	public void setCallback(Callback c)
	{
		fCallback = c;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fStart = event.getX();
			fDown = true;
			fHasSwiped = false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			fDown = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!fHasSwiped && fDown) {
				if (fCallback != null) {
					fCallback.pick(event.getY());
				}
			}
			// Clearing fDown makes a MOVE or UP that arrives without a fresh DOWN do nothing.
			fDown = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (fDown && !fHasSwiped) {
				float end = event.getX();
				// Moving left past the start calls goRight and moving right calls goLeft.
				// fHasSwiped is set only when a callback exists, so without one the later moves
				// keep being tested.
				if (end < fStart-30) {
					if (fCallback != null) 
					{
						fCallback.goRight();
						fHasSwiped = true;
					}
				} else if (end > fStart+30) {
					if (fCallback != null) 
					{
						fCallback.goLeft();
						fHasSwiped = true;
					}
				}
			}
		}

		return true;
	}
}
