/*
 * Full-screen photo selection step that fades in and out instead of sliding. It sends the chosen
 * photo's index to the next step, or ends the activity when the selector is closed.
 */
package com.telvaria.efpe.overlay;

import android.app.Activity;

import com.telvaria.efpe.R;
import com.telvaria.efpe.view.PhotoSelectorView;

public class PickerOverlay extends FormOverlay {
    
    public PickerOverlay(
            Activity activity,
            int layoutID,
            Callback callback)
    {
        super(activity, layoutID, callback);
    }
    
    @Override
    protected void initialize()
    {        
    }

    @Override
    public boolean canGoBack()
    {
        return true;
    }
    
    @Override
    public void viewDidLoad()
    {
        // The selector callback is set only after the fade-in has finished.
        PhotoSelectorView v = (PhotoSelectorView)findViewById(R.id.photoSelector);
        v.setCallback(new PhotoSelectorView.Callback() {
            public void doSelect(int index) {
                // The selected index becomes the goNext value.
                doGoNext(index);
            }
            public void doClose() {
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean animationShouldFade() {
        return true;
    }
}
