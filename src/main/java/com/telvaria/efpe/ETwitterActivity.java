/*
 * Shows a login page from the intent's "url" extra in a WebView with back, forward, refresh and
 * done controls. It returns the PIN typed into the text field as the "token" extra with RESULT_OK.
 * Done, or the back key with no page history, returns RESULT_CANCELED. While visible, the screen
 * takes part in the background music through a BackgroundServiceConnector created in onStart and
 * unbound in onStop. The first onResume of each instance shows a one-time alert explaining the
 * PIN.
 */
package com.telvaria.efpe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.telvaria.efpe.services.BackgroundServiceConnector;
import com.telvaria.efpe.util.AlertUtil;

public class ETwitterActivity extends Activity {
	private WebView fWebView;
	private View fBack;
	private View fNext;
	/**
	 * Set on the first onResume so the PIN instructions appear only once per activity instance,
	 * not on every return to the screen.
	 */
	private boolean fHasAlert;
	private BackgroundServiceConnector fMusic;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitterlayout);
		
		fWebView = (WebView) findViewById(R.id.webView);
		fWebView.getSettings().setJavaScriptEnabled(true);
		fWebView.getSettings().setAllowFileAccess(false);
		
		fWebView.setWebViewClient(new WebViewClient() {
			
			 // Returning false keeps every link loading inside this WebView rather than handing it
			 // to another app.
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 return false;
			 }
			 
			 @Override
			 public void onPageFinished(WebView view, String url) {
				// The page history only changes once a load completes, so the arrows are refreshed
				// here.
				refreshButtons();
			 }
		});
		
		View v;
		v = findViewById(R.id.webdone);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pop();
			}
		});
		
		fBack = findViewById(R.id.back);
		fBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fWebView.goBack();
			}
		});
		
		fNext = findViewById(R.id.next);
		fNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fWebView.goForward();
			}
		});
		
		v = findViewById(R.id.refresh);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fWebView.reload();
			}
		});
		
		String url = getIntent().getStringExtra("url");
		fWebView.loadUrl(url);
		
		v = findViewById(R.id.submit);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				EditText et = (EditText) findViewById(R.id.authID);
				String token = et.getText().toString();
				
				Intent ret = new Intent();
				// Whatever text is in the field is returned as is, including an empty string.
				ret.putExtra("token", token);
				
				setResult(RESULT_OK, ret);
				finish();
			}
		});
		
		refreshButtons();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// fMusic already exists here because onStart, which creates it, runs before every
		// onResume.
		fMusic.startParticipating();
		
		if(!fHasAlert) {
			fHasAlert = true;
			AlertUtil.message(this,
					"Connect to Twitter",
					"After logging in Twitter will give you a PIN. Enter that PIN below to connect this app to Twitter.");
		}
	}
	
	private void pop() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void refreshButtons() {
		// INVISIBLE rather than GONE keeps the toolbar's layout fixed while an arrow is hidden.
		if(fWebView.canGoBack())
			fBack.setVisibility(View.VISIBLE);
		else
			fBack.setVisibility(View.INVISIBLE);
		
		if(fWebView.canGoForward())
			fNext.setVisibility(View.VISIBLE);
		else
			fNext.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// The back key walks the web history first and leaves the screen only when there is
		// nothing to go back to.
		if(fWebView.canGoBack())
			fWebView.goBack();
		else
			pop();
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
	protected void onPause() {
		super.onPause();
		fMusic.stopParticipating();
	}
	

}
