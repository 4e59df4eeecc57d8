package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.telvaria.efpe.R;

/** The menu strip image with selectable items on it. */
public class MenuView extends View
{
	/**
	 * Touch coordinates are rescaled to this width before comparing against MARKS.
	 */
	private static final int FIXWIDTH = 640;
	
	private Drawable fMenuImage;
	private Paint fPaint;
	private Callback fCallback;
	
	/* The positions of the
	 * markers on the drawing,
	 * in units of a 640 pixel
	 * wide strip.
	 */
	private static final int MARKS[] = 
	{
		   475,
		   760,
		  1040,
		  1310,
		  1600,
		  1880
	};

	public MenuView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MenuView(Context context) {
		super(context);
		initialize();
	}
	
	public void setCallback(Callback c)
	{
		fCallback = c;
	}
	
    private void initialize() 
    {
    	fPaint = new Paint();
    	fMenuImage = getResources().getDrawable(R.drawable.menustrip);
    }
	
    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        fMenuImage.setBounds(0,0,width,height);
        fMenuImage.draw(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int contentWidth = fMenuImage.getIntrinsicWidth();
        int contentHeight = fMenuImage.getIntrinsicHeight();
        
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height, width;
        
        // Determine the width
        
        width = contentWidth;
        if (specWidthMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
        	width = specWidthSize;
        } else if (specWidthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            if (width > specWidthSize) {
                width = specWidthSize;
            }
        }
        
        // Determine the height
        
        height = contentHeight * width / contentWidth;
        
        if (specHeightMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
        	height = specHeightSize;
        } else if (specHeightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
        	if (height > specHeightSize) {
        		height = specHeightSize;
        	}
        }

        // Remember our size
        
        setMeasuredDimension(width, height);
    }
	
    @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Scale these for the view size
			int y = (int)(event.getY()*FIXWIDTH/getWidth());
			int i;
			// Finds the first mark above y; i is the count of marks at or below y.
			for (i=0;i<MARKS.length && y>=MARKS[i];i++) ;
			// Touches before the first mark or past the last one select nothing; item n lies
			// between MARKS[n] and MARKS[n+1], giving five items.
			if (i>0 && i != MARKS.length)
			{
				if (fCallback != null) {
					// The click sound plays only when a callback is set.
					playSoundEffect(SoundEffectConstants.CLICK);
					fCallback.select(i-1);
				}
			}
		}
		return true;
	}

    /** For interacting with the menu. */
	public interface Callback
	{
		/** Pick an item.
		 * @param n index of item
		 */
		public void select(int n);
	}
}
