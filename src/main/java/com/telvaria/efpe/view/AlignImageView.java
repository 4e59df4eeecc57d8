package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image that scales to the width of the view and aligns itself to the top. */
public class AlignImageView extends ImageView
{
	public AlignImageView(Context context) {
		super(context);
	}
	
	public AlignImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AlignImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable d = getDrawable();

		// Do our own layout calculations: scale to width, position top
		
		int width = getWidth();
		int dwidth = d.getIntrinsicWidth();
		int dheight = d.getIntrinsicHeight();
		// Height keeps the drawable's aspect ratio at the view width, e.g. a 200x100 image in a
		// 400 wide view gets height 200. A zero intrinsic width, as with a color drawable, divides
		// by zero.
		int height = width * dheight / dwidth;
		d.setBounds(0,0,width,height);
		d.draw(canvas);
	}
}
