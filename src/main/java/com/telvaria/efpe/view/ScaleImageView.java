/*
 * An ImageView that sizes itself from its drawable's aspect ratio and the height it is offered. It
 * draws the drawable scaled to the view's full height and centered horizontally. onMeasure and
 * onDraw use the same width formula, height * intrinsic width / intrinsic height.
 */
package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * This is simple "sub class" of the
 * standard image view except that the
 * image is scaled to fit the height of the view, 
 * and if there any width left over, the image
 * will be centered horizontally.
 */
public class ScaleImageView extends ImageView {
	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public ScaleImageView(Context context) {
		super(context);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d;
		
		int dwidth;
		int dheight;
		
		int swidth;
		int sheight;
		
		d = getDrawable();
		// With no drawable there is no aspect ratio, so ImageView's own measuring is used.
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		dwidth = d.getIntrinsicWidth();
		dheight = d.getIntrinsicHeight();
		sheight = dheight;
		
		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int wsize = MeasureSpec.getSize(widthMeasureSpec);

		int hmode = MeasureSpec.getMode(heightMeasureSpec);
		int hsize = MeasureSpec.getSize(heightMeasureSpec);
		
		// EXACTLY and AT_MOST both take the full offered height; under UNSPECIFIED the drawable's
		// intrinsic height is kept.
		if(hmode == MeasureSpec.EXACTLY) {
			sheight = hsize;
		} else if(hmode == MeasureSpec.AT_MOST) {
			sheight = hsize;
		}
		// Multiplying before dividing keeps integer precision: a height of 400 on a 200x100
		// drawable gives a width of 800.
		swidth = sheight * dwidth/dheight;
		if(wmode == MeasureSpec.EXACTLY) {
			swidth = wsize;
		}
		else if(wmode == MeasureSpec.AT_MOST && swidth > wsize) {
			swidth = wsize;
		}
		setMeasuredDimension(swidth, sheight);
		Log.d("EFPE", "size "+swidth+","+sheight+"   "+dwidth+","+dheight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d;
		
		int dwidth;
		int dheight;
		
		int swidth;
		
		int xpos;
		
		d = getDrawable();
		if (d == null) return;
		int height = getHeight();
		dwidth = d.getIntrinsicWidth();
		dheight = d.getIntrinsicHeight();

		swidth = height * dwidth/dheight;
		// Can be negative after clamping, e.g. (600-800)/2 = -100, so the image runs equally past
		// both edges.
		xpos = (getWidth()-swidth)/2;
		d.setBounds(xpos, 0, xpos+swidth, height);
		d.draw(canvas);
	}


}
