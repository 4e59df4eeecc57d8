/*
 * Tests custom views on their own: each view is given fixed bounds and fed synthetic touch events,
 * and no activity is involved. Callbacks append strings to fGot, and each test compares that list
 * with the expected order. touch sends down, move and up events 10 ms apart, so a tap is a touch
 * whose two points match.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvaria.efpe.view.GestureView;
import com.telvaria.efpe.view.MenuView;
import com.telvaria.efpe.view.PhotoSelectorView;
import com.telvaria.efpe.view.PicturePreview;
import com.telvaria.efpe.view.ScaleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The touch rules of the menu strip, the photo selector, the swipe area and the photo; the story's picture view. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    private final Context fContext = RuntimeEnvironment.getApplication();
    private final List<String> fGot = new ArrayList<>();

    private static void touch(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void menuItemsLieBetweenTheMarks_nothingAboveTheFirstOrBelowTheLast() {
        MenuView menu = new MenuView(fContext);
        menu.setCallback(n -> fGot.add("item " + n));
        menu.layout(0, 0, 320, 1000);
        // Eight taps at y values on either side of band edges on a 320 by 1000 menu give only four
        // items: item 0 twice, then item 1, then item 4. The other four taps give nothing.
        for (float y : new float[] { 0, 237, 238, 379, 380, 939, 940, 999 }) touch(menu, 160, y, 160, y);
        assertEquals(Arrays.asList("item 0", "item 0", "item 1", "item 4"), fGot);
    }

    @Test
    public void selectorClosesOnlyInItsBox_bandsChooseCameraAndGallery() {
        PhotoSelectorView selector = new PhotoSelectorView(fContext);
        selector.setCallback(new PhotoSelectorView.Callback() {
            public void doSelect(int n) { fGot.add("select " + n); }
            public void doClose() { fGot.add("close"); }
        });
        selector.layout(0, 0, 320, 470);
        // Six taps on a 320 by 470 selector yield one close and then select 0 and select 1, in
        // that order. The other three taps trigger no callback.
        for (float[] p : new float[][] { { 20, 20 }, { 200, 20 }, { 160, 129 }, { 160, 130 }, { 160, 300 }, { 160, 440 } }) {
            touch(selector, p[0], p[1], p[0], p[1]);
        }
        assertEquals(Arrays.asList("close", "select 0", "select 1"), fGot);
    }

    @Test
    public void moveOfThirtyOrLessIsAPick_longerSwipesTurnOnce() {
        GestureView g = new GestureView(fContext);
        g.setCallback(new GestureView.Callback() {
            public void pick(float y) { fGot.add("pick"); }
            public void goLeft() { fGot.add("left"); }
            public void goRight() { fGot.add("right"); }
        });
        // The moves are +30, -50 and +50 px along x. A 30 px move counts as a pick, a 50 px move
        // left calls goRight, and a 50 px move right calls goLeft, each once.
        touch(g, 100, 100, 130, 100);
        touch(g, 100, 100, 50, 100);
        touch(g, 100, 100, 150, 100);
        assertEquals(Arrays.asList("pick", "right", "left"), fGot);
    }

    /** An event of fingers 0, 1, ... at these points; a pointer action carries the finger's index itself. */
    private static MotionEvent fingers(int action, float... xy) {
        // Each x, y pair becomes one pointer with id equal to its position. The obtain call uses
        // precision 1 on both axes, and meta, button, device, edge, source and flags are all 0.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerDragsThePhotoOnAfterTheOtherIsLifted() throws Exception {
        PicturePreview preview = new PicturePreview(fContext);
        preview.layout(0, 0, 320, 470);
        preview.setBackground(Uri.fromFile(Flow.image(Color.RED, Bitmap.CompressFormat.PNG)));
        // Puts pointer index 1 into the action's index bits, so ACTION_POINTER_DOWN | second means
        // the second finger went down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The second finger goes down at (200, 200) and lifts again, and then the first finger
        // moves from (100, 100) to (200, 100). The photo must therefore shift 100 px right as a
        // one-finger drag.
        preview.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        preview.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 200));
        preview.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 100, 100, 200, 200));
        preview.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200, 100));
        preview.onTouchEvent(fingers(MotionEvent.ACTION_UP, 200, 100));
        Bitmap b = preview.generateImage();
        // After the 100 px shift, x = 150 must show the red photo, while x = 50 holds the fixed
        // colour asserted here, which is not the photo's red.
        assertEquals(0xff333333, b.getPixel(50, 10));
        assertTrue(Flow.near(b.getPixel(150, 10), Color.RED));
    }

    @Test
    public void scaleImageViewWithoutAPictureIsMeasuredAndDrawn() {
        // With no picture set, measuring at exactly 320 by 100, laying out and drawing must not
        // throw, and the measured width must keep the exact spec.
        ScaleImageView v = new ScaleImageView(fContext);
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 100);
        v.draw(new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(320, v.getMeasuredWidth());
    }
}
