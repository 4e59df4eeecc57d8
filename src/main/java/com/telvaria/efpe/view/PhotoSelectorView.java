package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

/** A view for selecting a photo. */
public class PhotoSelectorView extends ImageView
{
	private static final int WIDTH = 320;
	private static final int BREAKS[] = 
	{ 130, 280, 430 };
	
	private Callback fCallback;
	
	/** The vertical offset
	 * of the drawn image.
	 */
	private int fYPos;

	public PhotoSelectorView(Context context) {
		super(context);
	}
	
	public PhotoSelectorView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
    }
	
	public PhotoSelectorView(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
    }
	
	public void setCallback(Callback c)
	{
		fCallback = c;
	}
	
    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable d = getDrawable();
        
        // Do our own layout calculations: scale to width
        
        int width = getWidth();
        int dwidth = d.getIntrinsicWidth();
        int dheight = d.getIntrinsicHeight();
        int height = width * dheight / dwidth;
        
        // Stick to top of screen
        
        fYPos = 0;
        d.setBounds(0,fYPos,width,fYPos+height);
        d.draw(canvas);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Scale these for the view size
			int y = (int)((event.getY()-fYPos)*WIDTH) / getWidth();
	        int i;
	        for (i=0; i<BREAKS.length && y>=BREAKS[i]; i++) ;
	        
	        // Done
	        
			if (i == 0) {
				int size = getWidth()*44/WIDTH;
				if (event.getX() < size && event.getY() < size)
				{
					playSoundEffect(SoundEffectConstants.CLICK);
					if (fCallback != null) {
						fCallback.doClose();
					}
					return true;
				}
			}
			
			// Selecting a background
			
	        if (i>0 && i<BREAKS.length) {
	        	playSoundEffect(SoundEffectConstants.CLICK);
				if (fCallback != null) {
					fCallback.doSelect(i-1);
					return true;
				}
			}
		}
		return true;
	}

    /** For when the photo is done. */
	public interface Callback
	{
		/** Select photo #n. */
		public void doSelect(int n);
		/** Done selecting photos. */
		public void doClose();
	}
}
