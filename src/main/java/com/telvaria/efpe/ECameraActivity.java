package com.telvaria.efpe;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.telvaria.efpe.overlay.FormOverlay;
import com.telvaria.efpe.overlay.PreviewOverlay;
import com.telvaria.efpe.services.BackgroundServiceConnector;
import com.telvaria.efpe.util.AlertUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera: a live preview under the camera overlay. Snap takes a JPEG, saves it and shows
 * it in a PreviewOverlay, whose next returns the file's path in the "file" extra with RESULT_OK
 * and whose back returns to the live preview.
 */
public class ECameraActivity extends Activity {
	private Camera fCamera;
	private SurfaceView fSurface;
	private boolean fHasSurface;
	private PreviewOverlay fPreview;
	private BackgroundServiceConnector fMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameralayout);

		fSurface = new SurfaceView(this);
		fSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				fHasSurface = true;
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				fHasSurface = false;
			}
		});
		((FrameLayout) findViewById(R.id.cameraframe)).addView(fSurface);

		View v = findViewById(R.id.snap);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				snap();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		fMusic = new BackgroundServiceConnector(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		fMusic.unbind(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fCamera = Camera.open();
		startPreview();
		fMusic.startParticipating();
	}

	/**
	 * The camera is released while paused, so other apps can use it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		fMusic.stopParticipating();
		fCamera.stopPreview();
		fCamera.release();
		fCamera = null;
	}

	/**
	 * Back closes the photo's preview first; with none, the camera closes without a photo.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fPreview != null) {
				fPreview.removeOverlay();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startPreview() {
		if (fCamera != null && fHasSurface) {
			try {
				fCamera.setPreviewDisplay(fSurface.getHolder());
				fCamera.startPreview();
			} catch (IOException e) {
				Log.d("EFPE", "Unable to show the camera preview", e);
			}
		}
	}

	/**
	 * Ignored while a photo's preview shows.
	 */
	private void snap() {
		if (fCamera != null && fPreview == null) {
			fCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					File file = new File(getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
					try {
						FileOutputStream os = new FileOutputStream(file);
						os.write(data);
						os.close();
					} catch (IOException e) {
						Log.d("EFPE", "Unable to save photo", e);
						AlertUtil.message(ECameraActivity.this, "Unable to save photo", "The photo could not be saved on this phone");
						startPreview();
						return;
					}
					showPreview(file);
				}
			});
		}
	}

	private void showPreview(final File file) {
		fPreview = new PreviewOverlay(file, this, R.layout.overlay_preview, new FormOverlay.Callback() {
			@Override
			public void goNext(int value) {
				Intent ret = new Intent();
				ret.putExtra("file", file.getAbsolutePath());
				setResult(RESULT_OK, ret);
				finish();
			}

			@Override
			public void goBack() {
				// Retake: the live preview, stopped by takePicture, starts again.
				fPreview = null;
				startPreview();
			}
		});
		fPreview.presentOverlay(findViewById(R.id.rootView));
	}
}
