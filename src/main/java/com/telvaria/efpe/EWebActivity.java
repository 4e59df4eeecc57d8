/*
 * Shows the page named by the intent's "url" extra in a WebView, with JavaScript on and file
 * access off. Back, forward, refresh and done controls sit around the view. Done, or the back key
 * with no page history, closes the screen.
 */
package com.telvaria.efpe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EWebActivity extends Activity {
	private WebView fWebView;
	private View fBack;
	private View fNext;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weblayout);
		
		fWebView = (WebView) findViewById(R.id.webView);
		fWebView.getSettings().setJavaScriptEnabled(true);
		fWebView.getSettings().setAllowFileAccess(false);
		
		fWebView.setWebViewClient(new WebViewClient() {
			
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // Returning false keeps link navigation inside this WebView.
				 return false;
			 }
			 
			 @Override
			 public void onPageFinished(WebView view, String url) {
				// The history changes only after a load, so the arrow visibility is updated here.
				refreshButtons();
			 }
		});
		
		View v = findViewById(R.id.webdone);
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
		
		// loadUrl does not finish at once, so this first call sees an empty history and hides both
		// arrows.
		refreshButtons();
	}
	
	private void pop() {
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
		if(fWebView.canGoBack())
			fWebView.goBack();
		else
			pop();
	}

	
	

}
