/*
 * Draws its drawable scaled to fit the bottom centre of the view, measures itself at a width
 * proportional to the drawable's intrinsic width, and turns touches into broadcasts that carry
 * this view, so receivers can read its charID. A touch that goes down and then moves upward by at
 * least 5 pixels broadcasts STARTDRAG once. A touch that is released without such a drag plays a
 * click and broadcasts DIDCLICK.
 */
package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

import com.telvaria.efpe.util.Broadcast;

/** Something for use in the vertical character picker. */
public class CharPickerView extends ImageView
{
	/**
	 * Reference height: an AT_MOST or UNSPECIFIED height becomes half of it (200), and the width
	 * follows as contentWidth * height / 400, so a 300-wide drawable at height 200 measures 150
	 * wide.
	 */
	private static final int OVERALLHEIGHT = 400;
	public static final String DIDCLICK = "DIDCLICK";
	public static final String STARTDRAG = "STARTDRAG";
	
	/** ID used by broadcast receivers to distinguish different views */
	private int charID;
	/** Position for drag tracking */
	private float fXPos, fYPos;
	/** Was the previous touch event in this view? */
	private boolean fInPicker, fInDrag;
	
	public CharPickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public CharPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CharPickerView(Context context)
	{
		super(context);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int contentWidth = getDrawable().getIntrinsicWidth();
        
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height, width;
        
        // Determine the height
        
        if (specHeightMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
        	height = specHeightSize;
        } else if (specHeightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
        	height = OVERALLHEIGHT/2;
            // Under AT_MOST the 200 default stands unless the parent offers less.
            if (height > specHeightSize) {
            	height = specHeightSize;
            }
        } else {
            // Be whatever you want
        	height = OVERALLHEIGHT/2;
        }
        
        // Determine the width
        
        width = contentWidth * height / OVERALLHEIGHT;
        
        // An EXACTLY width replaces the proportional width, AT_MOST only clamps it, and
        // UNSPECIFIED keeps it as computed.
        if (specWidthMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
        	width = specWidthSize;
        } else if (specWidthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            if (width > specWidthSize) {
                width = specWidthSize;
            }
        }

        // Remember our size
        
        setMeasuredDimension(width, height);
    }
    
    public int getCharID()
	{
		return charID;
	}
	
	/**
	 * Receivers of the broadcasts read this value back through getCharID on the view they receive.
	 */
	public void setCharID(int c)
	{
		charID = c;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable d = getDrawable();

		// Do our own layout calculations: fit inside, position bottom center
		
		int width = getWidth();
		int dwidth = d.getIntrinsicWidth();
		int dheight = d.getIntrinsicHeight();
		int height = width * dheight / dwidth;
		int cheight = getHeight();
		// Scale to the view width first, then shrink both sides if that is too tall. For a 100x80
		// view and a 50x60 drawable, height 120 exceeds 80, so width becomes 100*80/120 = 66,
		// height 80, and xpos is (100-66)/2 = 17.
		if (height > cheight) {
			width = width * cheight / height;
			height = cheight;
		}
		int ypos = getHeight() - height;
		int xpos = (getWidth() - width)/2;
		d.setBounds(xpos,ypos,xpos+width,ypos+height);
		d.draw(canvas);
	}
	
	private boolean didDrag(MotionEvent event)
	{
		float epsilon = 5;
		// Measures movement against the Y recorded on ACTION_DOWN. It returns true only when ny is
		// -5 or less, so downward or purely sideways movement never counts as a drag.
		float ny = event.getY() - fYPos;
		
		// Dragging up!
		
		if (-epsilon < ny) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new touch records its start point, arms the picker and clears fInDrag, so a
			// single touch can start at most one drag.
			fXPos = event.getX();
			fYPos = event.getY();
			fInPicker = true;
			fInDrag = false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Once cancelled, a later ACTION_UP in the same touch produces no click.
			fInPicker = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!fInDrag && fInPicker) {
				if (didDrag(event)) {
					fInDrag = true;
					Broadcast.broadcast(STARTDRAG, this);
					Log.d("EFPE", "Drag detection");
				}
			}
		}  else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A click fires only when the touch was never cancelled and never turned into a drag.
			if (!fInDrag && fInPicker) {
				playSoundEffect(SoundEffectConstants.CLICK);
				Broadcast.broadcast(DIDCLICK, this);
			}
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
