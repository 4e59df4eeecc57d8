/*
 * Hosts a character picker and a picture preview, letting the user choose one of nine characters
 * by tapping it or dragging it onto the preview. Picker cells send their choices through Broadcast
 * under the ids DIDCLICK, STARTDRAG and TOUCHEVENT, and receiveBroadcast passes each one to the
 * preview. The picker panel slides up or down below the preview, and fInAnimation stops a new
 * slide from starting while one is running. The listeners are registered in viewDidLoad and
 * removed in viewDidUnload, so they are live only while the overlay is fully shown.
 */
package com.telvaria.efpe.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.telvaria.efpe.R;
import com.telvaria.efpe.util.Broadcast;
import com.telvaria.efpe.view.CharPickerView;
import com.telvaria.efpe.view.PicturePreview;

import java.io.IOException;

public class CharacterOverlay extends FormOverlay implements Broadcast.Listener<Object> {
    
	private PicturePreview fPreview;
	private View fCharPicker;
	private ImageView fCharacters;
	/**
	 * True from the start of a picker slide until its onAnimationEnd runs; while it is set,
	 * openClosePicker ignores every call, so a tap during the 500 ms slide does nothing.
	 */
	private boolean fInAnimation;
	
	/**
	 * Last background and character passed in, kept so viewDidLoad can hand them to the preview
	 * again once the entry animation ends; fResID stays 0 until setCharacter is called.
	 */
	private Uri fUri;
	private int fResID;
    
    public CharacterOverlay(
        Activity activity,
        int layoutID,
        Callback callback)
    {
        super(activity, layoutID, callback);
        fPreview = (PicturePreview)findViewById(R.id.preview);
        fCharPicker = findViewById(R.id.characterViewArea);
        // Starting as GONE matters because openClosePicker and the broadcast handlers read GONE as
        // the closed state.
        fCharPicker.setVisibility(View.GONE);
    }
    
    protected void initialize()
    {
    }

    public boolean canGoBack()
    {
        return true;
    }
    
    public void viewDidLoad()
    {
        // Buttons, picker cells and broadcast listeners are wired here rather than in initialize,
        // so none of them responds until the overlay's entry animation has ended.
        View v = findViewById(R.id.next);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Moves on through the callback without removing this overlay from the screen.
                doGoNext(0);
            }
        });
        v = findViewById(R.id.back);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doGoBack();
            }
        });
        v = findViewById(R.id.cancel);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel ends the activity at once, without the exit animation or the goBack
                // callback.
                getActivity().finish();
            }
        });
        
        fCharacters = (ImageView)findViewById(R.id.characters);
        fCharacters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openClosePicker();
            }
        });
        
        // An exception from either call is dropped so that the picker cells and listeners below
        // still get set up.
        try {        
            fPreview.setBackground(fUri);
            fPreview.setCharacter(fResID);
        }
        catch (Exception e) {
        }
        // Each of the nine picker cells gets a drawable resource ID, and the DIDCLICK and
        // STARTDRAG handlers read it back through getCharID.
        CharPickerView v1, v2, v3, v4, v5, v6, v7, v8, v9;
        v1 = (CharPickerView)findViewById(R.id.ch1);
        v1.setCharID(R.drawable.ch_1_scorch);
        v2 = (CharPickerView)findViewById(R.id.ch2);
        v2.setCharID(R.drawable.ch_2_gary);
        v3 = (CharPickerView)findViewById(R.id.ch3);
        v3.setCharID(R.drawable.ch_3_kip);
        v4 = (CharPickerView)findViewById(R.id.ch4);
        v4.setCharID(R.drawable.ch_4_lena);
        v5 = (CharPickerView)findViewById(R.id.ch5);
        v5.setCharID(R.drawable.ch_5_kira);
        v6 = (CharPickerView)findViewById(R.id.ch6);
        v6.setCharID(R.drawable.ch_6_shanker);
        v7 = (CharPickerView)findViewById(R.id.ch7);
        v7.setCharID(R.drawable.ch_7_merdoc);
        v8 = (CharPickerView)findViewById(R.id.ch8);
        v8.setCharID(R.drawable.ch_8_io);
        v9 = (CharPickerView)findViewById(R.id.ch9);
        v9.setCharID(R.drawable.ch_9_thurman);
        
        Broadcast.addListener("DIDCLICK", this);       
        Broadcast.addListener("STARTDRAG", this);
        Broadcast.addListener("TOUCHEVENT", this);
    }
    
    @Override
    public void viewDidUnload() {
        super.viewDidUnload();
        // Unregisters this overlay so broadcasts no longer reach it once it has been removed.
        Broadcast.removeListener(this);
    }
    
    private void openClosePicker()
    {
        if (! fInAnimation) {
            fInAnimation = true;
            // Opening makes the picker visible at once and slides it up from one of its own
            // heights below its place (Y fraction 1 to 0), swapping the button image straight
            // away.
            if (fCharPicker.getVisibility() == View.GONE) {
                TranslateAnimation ta = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                        fCharPicker.clearAnimation();
                        fInAnimation = false;
                    }
                });
                ta.setDuration(500);
                fCharPicker.startAnimation(ta);
                fCharPicker.setVisibility(View.VISIBLE);
                fCharacters.setImageResource(R.drawable.character_down_btn);
            }
            else {
                // Closing slides the picker down by its own height and sets it to GONE only in
                // onAnimationEnd, so it still counts as open until the slide is over.
                TranslateAnimation ta = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                        fCharPicker.clearAnimation();
                        fCharPicker.setVisibility(View.GONE);
                        fInAnimation = false;
                    }
                });
                ta.setDuration(500);
                fCharPicker.startAnimation(ta);
                fCharacters.setImageResource(R.drawable.character_up_btn);
            }
        }
    }
    
    public void setBackground(Uri uri)
        throws IOException
    {
        fUri = uri;
        fPreview.setBackground(uri);
    }
    
    public void setCharacter(int resID)
    {
        fResID = resID;
        fPreview.setCharacter(resID);
        // The picker closes only if it is not GONE; during a closing slide it is still VISIBLE,
        // but fInAnimation turns the call into a no-op.
        if (fCharPicker.getVisibility() != View.GONE) {
            openClosePicker();
        }
    }
    
    public Bitmap generateImage()
    {
        return fPreview.generateImage();
    }
    
    /**
     * The payload type depends on the id: a CharPickerView for DIDCLICK and STARTDRAG, a
     * MotionEvent for TOUCHEVENT; a mismatched payload makes the cast throw ClassCastException.
     */
    public void receiveBroadcast(String id, final Object data)
    {
        if ("DIDCLICK".equals(id)) {
            setCharacter(((CharPickerView)data).getCharID());
        }
        else if ("STARTDRAG".equals(id)) {
            // The picker is closed first so the preview is uncovered, then the preview starts
            // placing the dragged character.
            if (fCharPicker.getVisibility() != View.GONE) {
                openClosePicker();
            }
            fPreview.startNewCharacter(((CharPickerView)data).getCharID());
        }
        else if ("TOUCHEVENT".equals(id)) {
            MotionEvent e = (MotionEvent)data;
            fPreview.doDragCharacter(e);
        }
    }
}
