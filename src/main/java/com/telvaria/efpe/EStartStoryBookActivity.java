/*
 * Start screen for the story book: a close button finishes the activity, and three buttons each
 * launch EStoryBookActivity with a different mode in the "type" extra. startStory does not finish
 * this screen, so it stays beneath the story on the back stack.
 */
package com.telvaria.efpe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class EStartStoryBookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storystart);
		
		View v = findViewById(R.id.closeView);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		v = findViewById(R.id.readtome);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStory(EStoryBookActivity.READTOME);
			}
		});
		v = findViewById(R.id.readtomyself);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStory(EStoryBookActivity.READTOMYSELF);
			}
		});
		v = findViewById(R.id.autoplay);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStory(EStoryBookActivity.AUTOPLAY);
			}
		});
	}

	/**
	 * typeKey goes into the "type" extra: EStoryBookActivity.READTOME, READTOMYSELF or AUTOPLAY.
	 */
	private void startStory(int typeKey) {
		Intent myIntent = new Intent(this, EStoryBookActivity.class);
		myIntent.putExtra("type", typeKey);
		startActivity(myIntent);
	}

}
