package com.gallevel.games.cartados;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewTWActivity extends Activity {

	Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		mIntent = getIntent();
		String authURL = (String) mIntent.getExtras().get("URL");

		WebView mWebView = (WebView) findViewById(R.id.web_view);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from loading the callback itself; every other
				// URL returns false and loads normally.
				boolean response = false;

				if (url.contains("cartados://twitter")) {

					if (url.contains("denied")) {

						WebViewTWActivity.this.setResult(RESULT_CANCELED, mIntent);
						finish();

					} else {

						Uri uri = Uri.parse(url);
						// Null if the callback carries no oauth_verifier parameter.
						String oauthVerifier = uri.getQueryParameter("oauth_verifier");
						mIntent.putExtra("oauth_verifier", oauthVerifier);

						WebViewTWActivity.this.setResult(RESULT_OK, mIntent);
						finish();
					}
					response = true;
				}
				
				return response;
			}
		});
		
		mWebView.loadUrl(authURL);
	}
}
