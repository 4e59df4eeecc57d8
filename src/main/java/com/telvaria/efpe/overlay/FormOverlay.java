/*
 * Base for full-screen steps shown over a RelativeLayout root: it inflates a layout, animates the
 * view in and out, and reports navigation through Callback. presentOverlay adds the view and calls
 * viewDidLoad only when the entry animation ends. doGoBack runs removeOverlay, whose exit
 * animation calls viewDidUnload, detaches the view and then calls goBack. doGoNext calls goNext
 * directly and leaves the view in place. Subclasses choose a fade instead of a horizontal slide by
 * overriding animationShouldFade.
 */
package com.telvaria.efpe.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public abstract class FormOverlay {
    
    public interface Callback {
        void goNext(int value);
        void goBack();
    }
    
    private Activity fActivity;
    private Callback fCallback;
    private View fView;
    
    public FormOverlay(
        Activity activity,
        int layoutID,
        Callback callback)
    {
        // Inflated with no parent, so the view gets layout params only when presentOverlay adds it
        // to a root.
        fView = activity.getLayoutInflater().inflate(layoutID, null);
        fActivity = activity;
        fCallback = callback;
        // Runs from the constructor before any subclass constructor body, so fields a subclass
        // assigns after super are still null or zero inside initialize.
        initialize();
    }
    
    public View getView()
    {
        return fView;
    }
    
    public View findViewById(int id)
    {
        return fView.findViewById(id);
    }
    
    protected Activity getActivity()
    {
        return fActivity;
    }
    
    protected abstract void initialize();
    
    public abstract boolean canGoBack();
    
    protected void doGoBack()
    {
        // The callback's goBack runs only after the exit animation ends, not here.
        removeOverlay();
    }
    
    protected void doGoNext(int value)
    {
        fCallback.goNext(value);
    }
    
    public abstract void viewDidLoad();
    
    public void viewDidUnload() {    
    }

    public boolean animationShouldFade() {
        return false;
    }
    
    public void presentOverlay(View root)
    {
        InputMethodManager imm = (InputMethodManager)fActivity.getSystemService(Context.INPUT_METHOD_SERVICE);        
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        // Kept INVISIBLE until onAnimationStart so it does not flash at its final position before
        // the animation begins.
        fView.setVisibility(View.INVISIBLE);
        // The root must be a RelativeLayout, otherwise this cast throws.
        RelativeLayout layout = (RelativeLayout)root;
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(fView, l);
        Animation anim;
        if (animationShouldFade()) {
            anim = new AlphaAnimation(0, 1);
        }
        else {
            // Slides in from one parent width to the right (X fraction 1 to 0) when no fade is
            // chosen.
            anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
            }
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                fView.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                // Subclasses wire their views here, once the overlay is fully on screen.
                viewDidLoad();
            }
        });
        fView.startAnimation(anim);
    }
    
    public void removeOverlay()
    {
        Animation anim;
        if (animationShouldFade()) {
            anim = new AlphaAnimation(1, 0);
        }
        else {
            anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
            }
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                viewDidUnload();
                // Visibility is reset and the animation cleared before the view is detached from
                // its parent, and the callback hears of the removal last.
                fView.setVisibility(View.VISIBLE);
                fView.clearAnimation();
                ((ViewGroup)fView.getParent()).removeView(fView);
                fCallback.goBack();
            }
        });
        fView.startAnimation(anim);
    }
}
