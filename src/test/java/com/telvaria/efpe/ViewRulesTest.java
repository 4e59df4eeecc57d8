package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvaria.efpe.view.GestureView;
import com.telvaria.efpe.view.MenuView;
import com.telvaria.efpe.view.PhotoSelectorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The touch rules of the menu strip, the photo selector and the swipe area. */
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
        touch(g, 100, 100, 130, 100);
        touch(g, 100, 100, 50, 100);
        touch(g, 100, 100, 150, 100);
        assertEquals(Arrays.asList("pick", "right", "left"), fGot);
    }
}
