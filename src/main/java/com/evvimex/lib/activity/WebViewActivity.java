/*
 * Shows a server page in a full-screen WebView. The address is the server_url string followed by
 * the "type" extra.
 */
package com.evvimex.lib.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvimex.lib.R;

//网页，extra "type" 为服务器上的页面，如 "help"
public class WebViewActivity extends BaseActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// A plain WebViewClient keeps link clicks inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getString(R.string.server_url) + getIntent().getStringExtra("type"));
	}
}
