/*
 * Loads the address passed in KEY_URL into a WebView that fills the activity, and checks every
 * navigation for the callback address.
 */
package com.velribex.vids1song.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velribex.vids1song.R;

/**
 * Twitter's authorization page; when it goes to the callback address the activity returns
 * RESULT_OK with the "oauth_verifier" extra.
 */
public class TwitterLoginActivity extends Activity {
	static final String KEY_URL = "key_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address loads in the WebView as usual. Only the callback is
				// intercepted, so it is never actually fetched.
				if (!url.startsWith(getString(R.string.twitter_callback_url)))
					return false;
				Intent data = new Intent();
				// If the callback carries no oauth_verifier, the extra is null but the result is
				// still RESULT_OK.
				data.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra(KEY_URL));
	}
}
