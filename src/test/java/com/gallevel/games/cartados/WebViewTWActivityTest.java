/*
 * Opens WebViewTWActivity on a sign-in page passed in the URL extra, then gives its WebViewClient
 * the callback URL that a finished sign-in redirects to. The client must report that URL as
 * handled. The screen must finish with RESULT_OK and the oauth_verifier taken from the callback's
 * query.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Twitter's sign-in page in the web view; the page's redirect is handed to the app's client as WebView would. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTWActivityTest {

	@Test
	public void callbackReturnsTheVerifier() {
		String page = "https://api.twitter.com/oauth/authenticate?oauth_token=t1";
		WebViewTWActivity screen = AppHost.launch(WebViewTWActivity.class, new Intent(AppHost.app(), WebViewTWActivity.class).putExtra("URL", page));
		WebView web = (WebView) screen.findViewById(R.id.web_view);
		// The page passed in the extra is loaded exactly as given.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cartados://twitter?oauth_token=t1&oauth_verifier=v42"));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("v42", shadowOf(screen).getResultIntent().getStringExtra("oauth_verifier"));
	}
}
