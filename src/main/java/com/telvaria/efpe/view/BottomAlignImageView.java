package com.telvaria.efpe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image that aligns itself to the bottom of the view. */
public class BottomAlignImageView extends ImageView
{
	public BottomAlignImageView(Context context) {
		super(context);
	}
	
	public BottomAlignImageView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
    }
	
	public BottomAlignImageView(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
    }
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable d = getDrawable();

        // Do our own layout calculations: scale to width, position bottom

		int width = getWidth();
		int dwidth = d.getIntrinsicWidth();
		int dheight = d.getIntrinsicHeight();
		// Same width-scaled height as AlignImageView; integer division truncates, so the image may
		// sit a pixel short of the bottom.
		int height = width * dheight / dwidth;
		// Negative when the scaled image is taller than the view, so its top is cut off and the
		// bottom stays visible.
		int ypos = getHeight() - height;
		d.setBounds(0,ypos,width,ypos+height);
		d.draw(canvas);
	}
}
