/*
 * A view that draws a story picture scaled to its full height and centered horizontally, with an
 * optional text image laid along the bottom edge. Callers set the picture and text with
 * setDrawing, which triggers a redraw. After a draw that includes text, getYPos gives the text's
 * top edge.
 */
package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class StoryView extends View {
	private Drawable fDrawing;
	private Drawable fText;
	/**
	 * Top y of the text from the last draw; keeps its old value when the text is removed.
	 */
	private int fTop;
	
	public StoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	public StoryView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public StoryView(Context context) {
		super(context);
	}
	
	public void setDrawing(int storyId, int textId) {
		fDrawing = getResources().getDrawable(storyId);
		fText = getResources().getDrawable(textId);
		invalidate();
	}
	
	public void setDrawing(int storyId) {
		fDrawing = getResources().getDrawable(storyId);
		fText = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int dwidth;
		int dheight;
		
		int swidth;
		int sheight;
		
		int xpos, ypos;
		
		if(fDrawing == null) {
			// Without a picture the view is filled with dark gray.
			canvas.drawColor(0xFF333333);
		} else {
			int width = getWidth();
			dwidth = fDrawing.getIntrinsicWidth();
			int height = getHeight();
			dheight = fDrawing.getIntrinsicHeight();

			swidth = height * dwidth/dheight;
			xpos = (width-swidth)/2;
			fDrawing.setBounds(xpos, 0, xpos+swidth, height);
			fDrawing.draw(canvas);
		
			//On widths up to 800 the text uses nearly the full width
			boolean use10 = width <= 800;
			
			if(fText != null) {
				dwidth = fText.getIntrinsicWidth();
				dheight = fText.getIntrinsicHeight();
				
				// Example: a width of 1000 and 500x100 text give a width of 800, a height of 160
				// and x 100, with the text ending at the bottom edge.
				swidth = (use10) ? width-10 : width*4/5;
				sheight = swidth * dheight/dwidth;
				xpos = (width-swidth)/2;
				ypos = height-sheight;
				fText.setBounds(xpos, ypos, xpos+swidth, ypos+sheight);
				fText.draw(canvas);
				fTop = ypos;
			}
		}
	}
	
	/**
	 * Only meaningful after onDraw has run with text set.
	 */
	public int getYPos() {
		return fTop;
	}

}
