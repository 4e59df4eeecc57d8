/*
 * Shows an image file full screen with Next and Back buttons. The file is decoded only after the
 * overlay has finished sliding in, and the decoded bitmap is freed when the user leaves. The
 * buttons work from construction because initialize wires them, while the picture appears only in
 * viewDidLoad.
 */
package com.telvaria.efpe.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.telvaria.efpe.R;

import java.io.File;

public class PreviewOverlay extends FormOverlay {
    
    private ImageView fImageView;
    private File fFile;
    private Bitmap fBitmap;
    
    public PreviewOverlay(
        File file,
        Activity activity,
        int layoutID,
        Callback callback)
    {
        super(activity, layoutID, callback);
        // Assigned after super returns, so initialize runs while fFile is still null and must not
        // read it.
        fFile = file;
    }
    
    @Override
    protected void initialize()
    {
        fImageView = (ImageView)findViewById(R.id.previewframe);
        View view = findViewById(R.id.next);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is freed before moving on, because doGoNext leaves this overlay in
                // place and would keep the decoded image in memory.
                clearBitmap();
                doGoNext(0);
            }
        });
        view = findViewById(R.id.back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBitmap();
                doGoBack();
            }
        });
    }
    
    @Override
    public boolean canGoBack()
    {
        return true;
    }
    
    @Override
    public void viewDidLoad()
    {
        // If the file is missing, the frame stays empty and fBitmap stays null.
        if (fFile.exists()) {
            fBitmap = BitmapFactory.decodeFile(fFile.getAbsolutePath());
            fImageView.setImageBitmap(fBitmap);
        }
    }
    
    private void clearBitmap()
    {
        if (fBitmap != null) {
            // The bitmap is taken off the view before recycle so the ImageView never holds a
            // recycled bitmap; the null check makes a second call, such as Back followed by
            // viewDidUnload, do nothing.
            fImageView.setImageBitmap(null);
            fBitmap.recycle();
            fBitmap = null;
        }
    }
    
    @Override
    public void viewDidUnload()
    {
        clearBitmap();
    }
}
