package com.telvaria.efpe.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/** A picture preview.
 * <p>
 * Implement drag and drop behavior for characters.
 */
public class PicturePreview extends View
{
	/** The background for the image. */
	private CharState fBackground;
	/** The characters currently in this image. */
	private ArrayList<CharState> fForeground;
	
	/** Are we multitouch capable? */
	private boolean fMultiTouch;
	/** Current properties of the mouse state. */
	private MouseState fMouseState;
	/** Current drag transform. */
	private Matrix fInternal = new Matrix();
	/** Is a drag in progress? */
	private boolean fInDrag;
	/** The object being dragged. */
	private CharState fInItem;
	/** Global painter. */
	private Paint fPaint;
	/** Object being created. */
	private CharState fNewCharacter;
	/** Is this character going to be deleted?*/
	private boolean fWillDelete;


	public PicturePreview(Context context) {
		super(context);
		initialize();
	}

	public PicturePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PicturePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
    private void initialize() 
    {
        fPaint = new Paint();
        fPaint.setAntiAlias(true);

        fBackground = new CharState(0, null);
        
        PackageManager pm = getContext().getPackageManager();
        // Check whether the hardware has a distinct multi-touch screen
        fMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        
        fForeground = new ArrayList<CharState>();
    }
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(0xFF333333);
		
		// Background picture
		
		canvas.save();
        // The live drag transform is applied before the item's own matrix, so it acts in view
        // coordinates on top of the stored placement.
        if (fInDrag && fInItem == fBackground) {
            canvas.concat(fInternal);
        }
		canvas.concat(fBackground.matrix);
		fBackground.drawable.draw(canvas);
		canvas.restore();
		
		// Characters in the foreground
		
		for (CharState c : fForeground) {
			canvas.save();
	        if (fInDrag && fInItem == c) {
	            canvas.concat(fInternal);
	            // A character dragged onto the view edge draws half-transparent to show that
	            // releasing will delete it.
	            if (fWillDelete) {
	            	c.drawable.setAlpha(128);
	            } else {
	            	c.drawable.setAlpha(255);
	            }
	        } else {
	        	// Alpha is reset each frame because the drawable keeps the alpha set during a
	        	// previous drag.
	        	c.drawable.setAlpha(255);
	        }
			canvas.concat(c.matrix);
			c.drawable.draw(canvas);
			canvas.restore();
		}
		
		// Draw the new character
		
		if (fNewCharacter != null) {
			canvas.save();
            // The new character always has fInternal applied, since doDragCharacter keeps it in
            // fInternal until release.
            canvas.concat(fInternal);
            canvas.concat(fNewCharacter.matrix);
            fNewCharacter.drawable.setAlpha(128);
            fNewCharacter.drawable.draw(canvas);
		    canvas.restore();
		}
	}
    
    public Bitmap generateImage() 
    {
	    int width = getWidth();
	    int height = getHeight();
	    Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmap);
	    // Renders the same frame as the screen, including any in-progress drag state, into an
	    // offscreen bitmap the size of the view.
	    onDraw(canvas);
        return bmap;
    }
    
    /** Set the background picture. */
    public void setBackground(Uri uri) throws IOException
    {
    	System.gc();
    	String path = uri.getSchemeSpecificPart();
    	
    	// Guesstimate the scale factor
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	// Reads only the dimensions. sf doubles per halving until the width is 640 or less,
    	// e.g. 2600 wide gives sf 8.
    	BitmapFactory.decodeFile(path, options);
    	int sf = 1;
    	while (options.outWidth > 640) {
    		sf *= 2;
    		options.outWidth /= 2;
    	}
    	
    	// Now load the subsampled image and display it
    	
    	options = new BitmapFactory.Options();
    	options.inSampleSize = sf;
    	Bitmap bmap = BitmapFactory.decodeFile(path, options);
    	if (bmap == null) {
    		throw new IOException("Unable to decode " + path);
    	}
    	fBackground.drawable = new BitmapDrawable(getResources(), bmap);
        int width = fBackground.drawable.getIntrinsicWidth();
        int height = fBackground.drawable.getIntrinsicHeight();
        fBackground.drawable.setBounds(0,0,width,height);
        Log.d("EFPE", "Background " + width + "," + height);
        
        // Calculate the initial transform: fit to the view width
        
        fBackground.matrix = new Matrix();
        float scl = (float)getWidth() / (float)width;
        // Floor the scale at 0.1 so a zero-width view does not produce a degenerate matrix.
        if (scl<0.1f) {
        	scl = 0.1f;
        }
        fBackground.matrix.postScale(scl,scl);
        
        System.gc();
        invalidate();
    }
    
    /** Add a character. */
    public void setCharacter(int resID) 
    {
        System.gc();
        CharState cstate = null;
        // cstate is always null here, so each call adds a new character; the reset branch never
        // runs.
        if (cstate == null) {
        	Drawable dr = getContext().getResources().getDrawable(resID);
        	cstate = new CharState(resID, dr);
        	fForeground.add(cstate);
        } else {
        	cstate.matrix.reset();
        }
        
        // Place the character in the bottom right corner
        
        int width = cstate.drawable.getIntrinsicWidth();
        int height = cstate.drawable.getIntrinsicHeight();
        cstate.drawable.setBounds(0,0,width,height);

        // Positions by intrinsic size, so a character larger than the view starts partly off its
        // top-left.
        int xpos = getWidth() - width;
        int ypos = getHeight() - height;
        cstate.matrix.postScale(1.0f, 1.0f);
        cstate.matrix.postTranslate(xpos, ypos);
        
        System.gc();
        invalidate();
    }

    /** Finish drag stuff. */
    private void concatMatrix() 
    {
    	if (fInItem != null) {
    		// Bakes the finished gesture into the item's stored matrix; fInternal must then be
    		// reset or it would be applied twice.
    		fInItem.matrix.postConcat(fInternal);
    	}
        fInternal.reset();
        invalidate();
    }
    
    /** Track the current actions of the user. */
    @Override
    public boolean onTouchEvent(MotionEvent e) 
    {
		int evt = e.getAction() & MotionEvent.ACTION_MASK;
		Log.d("EFPE", "Drag and drop event " + e.getAction());
        if (evt == MotionEvent.ACTION_DOWN) {
        	
        	// Fetch a new mouse state
        	
        	fWillDelete = false;
        	fMouseState = new MouseState(e);
        	
        	// Apply the current transform shifts to the element we
        	// are moving around now

        	fInDrag = true;
        	fInternal.reset();
        	
        	// Test for foreground items first
        	
        	fInItem = fBackground;
        	// Hit test in list order; the hit item moves to the end so it draws on top. Breaking
        	// right away keeps the loop from iterating the changed list.
        	for (CharState c: fForeground) {
    			RectF r = new RectF(0,0,c.drawable.getIntrinsicWidth(),c.drawable.getIntrinsicHeight());
    			c.matrix.mapRect(r);
        		// Tests the item's transformed bounding box, not its outline; rotated items hit on
        		// empty corners.
        		if (r.contains(e.getX(),e.getY())) {
        			fInItem = c;
        			fForeground.remove(fInItem);
        			fForeground.add(fInItem);
        			break;
        		}
        	}
        	
        } else if (evt == MotionEvent.ACTION_UP || evt == MotionEvent.ACTION_CANCEL) {
            // We can just throw away any old events
        	
        	fMouseState = null;
        	fInDrag = false;
        	if (fWillDelete) {
        		// Removing fBackground does nothing, and fWillDelete is only set for foreground
        		// items.
        		fForeground.remove(fInItem);
        		System.gc();
        		invalidate();
        	} else {
        		concatMatrix();
        	}
        	
        } else if (evt == MotionEvent.ACTION_MOVE) {
            // Mouse moved; coalesce events
        	
        	MouseState newState = new MouseState(e);
        	// A change in pointer count skips the update; POINTER_DOWN/UP rebase the state first
        	// so the counts match again.
        	if (fMouseState.getPointerCount() == newState.getPointerCount()) {
				newState.updateTransform(fMouseState);
                if (fInItem != fBackground && newState.getPointerCount() == 1) {
    				PointF pt = newState.points.values().iterator().next();
    				fWillDelete = onEdge(pt);
    			} else {
    				fWillDelete = false;
    			}
				invalidate();
        	}
            
        } else if (evt == MotionEvent.ACTION_POINTER_DOWN || evt == MotionEvent.ACTION_POINTER_UP) {	
        	// Record it and copy over the transform into the matrix
        	
        	fMouseState = new MouseState(e);
        	if (evt == MotionEvent.ACTION_POINTER_UP) {
        		// The event still lists the lifted pointer; drop it so the count matches later moves.
        		fMouseState.points.remove(e.getPointerId(e.getActionIndex()));
        	}
            // Committing on each pointer change keeps the transform continuous as one-finger drags
            // turn into two-finger pinches and back.
            concatMatrix();
        }
        
        // Always handled the event
        return true;
    }
    
    /** Does this point lie on the boundary? */
    private boolean onEdge(PointF pt)
    {
    	int EPSILON = 20;
    	// Within 20 px of any view edge.
    	if (pt.x < EPSILON || pt.y < EPSILON ||  pt.x > getWidth() - EPSILON || pt.y > getHeight() - EPSILON) {
    		return true;
    	}
    	return false;
    }
	
	/** Wait for a new character to be dragged. */
	public void startNewCharacter(int resID) 
	{
		Drawable dr = getContext().getResources().getDrawable(resID);
    	fNewCharacter = new CharState(resID, dr);
    	// Clearing the state makes the next doDragCharacter place the character under the touch.
    	fMouseState = null;
    	
    	// Center the drawing on its origin
    	
        int width = fNewCharacter.drawable.getIntrinsicWidth();
        int height = fNewCharacter.drawable.getIntrinsicHeight();
        fNewCharacter.drawable.setBounds(0,0,width,height);
        // The origin is the drawable's center, so later translate, scale and rotate act around its
        // middle.
        fNewCharacter.matrix.postTranslate(-width/2,-height/2);
        
        System.gc();
    }
	
    /** Handle the new character being dragged.
     * When the drag is finished the new character
     * is appended to the list of on-screen characters.
     */
	public void doDragCharacter(MotionEvent e) 
	{
    	MouseState newState = new MouseState(e);
    	if (fMouseState == null) {
    		// Position the character over the mouse initially
    		float x = e.getX();
    		float y = e.getY();
        	fNewCharacter.matrix.postTranslate(x,y);
        	fMouseState = newState;
        	fInternal.reset();
    	} else {
    		// Update the current transform with the change
        	if (fMouseState.getPointerCount() == newState.getPointerCount()) {
		    	newState.updateTransform(fMouseState);
        	}
    	}
    	
    	// Detect the end of the action and wind up the transform
    	
    	if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
        	fMouseState = null;
        	fNewCharacter.matrix.postConcat(fInternal);
        	fInternal.reset();
        	// Add it to the list of drawables
        	fForeground.add(fNewCharacter);
        	fNewCharacter = null;
    	}
    	
    	invalidate();
	}

	/** Holds state information for items in the picture. */
	private static class CharState
	{
		/** Drawable description. */
		private Drawable drawable;
		/** Resource to regenerate the drawable. */
		private int resource;
		/** Transformation matrix. */
		private Matrix matrix;
		public CharState(int resID, Drawable d)
		{
			resource = resID;
			drawable = d;
			matrix = new Matrix();
		}
	}

	/** Holds the different points the mouse is currently at. */
	private class MouseState
	{
		/**
		 * Keyed by pointer id so both states list the same fingers in the same ascending order,
		 * pairing old and new points by index.
		 */
		private TreeMap<Integer, PointF> points = new TreeMap<Integer, PointF>();
		
		MouseState(MotionEvent ev) {
	        int len = ev.getPointerCount();
	        for (int i=0;i<len;i++) {
	        	PointF pt = new PointF(ev.getX(i), ev.getY(i));
                points.put(ev.getPointerId(i), pt);
	        }
		}
		
		int getPointerCount() { return points.size(); }
		
		/** Update the current transform. */
		void updateTransform(MouseState from) 
		{
			// From is cached, to is current
			
			PointF[] list1 = from.points.values().toArray(new PointF[from.points.size()]);
			PointF[] list2 = points.values().toArray(new PointF[points.size()]);

	        if (list1.length == 1) {
				transform(list1[0].x, list1[0].y, list2[0].x, list2[0].y);
	        } else {
				// Only the two lowest pointer ids are used; any extra fingers are ignored.
				transform(list1[0].x, list1[0].y, list1[1].x, list1[1].y, list2[0].x, list2[0].y, list2[1].x, list2[1].y);
	        }
		}
		
	    /** Calculate the transform given the start and end positions. */
	    private void transform(float x1, float y1, 
	            float nx1, float ny1)
	    {
	    	// Reset the transform
	        fInternal.reset();
	        fInternal.postTranslate(nx1-x1, ny1-y1);
	    }
	    
	    /** Calculate the transform given the start and end positions. */
	    private void transform(float x1, float y1, float x2, float y2,
	            float nx1, float ny1, float nx2, float ny2)
	    {
	    	// Reset the transform
	        fInternal.reset();
	        fInternal.postTranslate(-x1, -y1);
	        float dx = x2-x1;
	        float dy = y2-y1;
	        float r1 = (float)Math.sqrt(dx*dx+dy*dy);
	        // Clamp distances to at least 1 px to avoid division by zero and huge scale jumps when
	        // two points coincide.
	        if (r1 < 1) {
	        	r1 = 1;
	        }
	        float ndx = nx2-nx1;
	        float ndy = ny2-ny1;
	        float r2 = (float)Math.sqrt(ndx*ndx+ndy*ndy);
	        if (r2 < 1) {
	        	r2 = 1;
	        }
	        // Maps the first old point to the origin, scales by the finger-spread ratio,
	        // optionally rotates, then moves to the first new point. E.g. spread 100 to 200
	        // doubles the size.
	        fInternal.postScale(r2/r1, r2/r1);
	        // Rotation is applied only with distinct multitouch, where the two pointer positions
	        // can be told apart.
	        if (fMultiTouch) 
	        {
	            float a1 = (float)(Math.atan2(ndy, ndx) - Math.atan2(dy, dx));
	    		fInternal.postRotate((float)(180*a1/Math.PI));
	        }
	        fInternal.postTranslate(nx1, ny1);
	    }
	}

}
