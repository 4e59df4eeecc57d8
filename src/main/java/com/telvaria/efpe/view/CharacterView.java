/*
 * Draws a drawable chosen by setDrawing, anchored to the bottom and measured in units of a
 * 320-wide reference that maps onto half the view width. With no drawing set, it fills with dark
 * grey.
 */
package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** A view to draw a scaled character drawing. */
public class CharacterView extends View
{
	private Drawable fDrawing;
	private int fWidth;
	private int fXOffset;

	public CharacterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CharacterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CharacterView(Context context) {
		super(context);
	}
	
	public void setDrawing(int resID, int width, int xOffset)
	{
		fDrawing = getResources().getDrawable(resID);
		fWidth = width;
		fXOffset = xOffset;
		invalidate();
	}
	
    @Override
    protected void onDraw(Canvas canvas)
    {
    	if (fDrawing == null) {
    		canvas.drawColor(0xFF333333);
    	} else {
    		int width = getWidth()/2;
    	
	        int dwidth = fDrawing.getIntrinsicWidth();
	        int dheight = fDrawing.getIntrinsicHeight();
	        // With a 640-wide view, width is 320 and one unit is one pixel: fWidth 160 gives
	        // swidth 160, and sheight keeps the aspect ratio as 160*dheight/dwidth.
	        int swidth = fWidth * width / 320;
	        int sheight = width * dheight * fWidth/ (dwidth * 320);
	        int xoff = fXOffset * width / 320;
	    
	        int ypos = getHeight() - sheight;
	        // The left edge starts at a quarter of the view width, moved left by the scaled
	        // xOffset.
	        fDrawing.setBounds(width/2-xoff, ypos, width/2+swidth-xoff, ypos+sheight);

	        fDrawing.draw(canvas);
    	}
    }
}
