/*
 * Shows the message form web page, chosen by the app's language index, in a transparent WebView
 * under the app's header view.
 */
package com.pelnoza.animerious;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class MessageFormActivity extends AnimeriousActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnimeriousView mAnimeriousView = new AnimeriousView(this);
		mAnimeriousView.setHeaderTitle("Message Form");

		WebView mWebView = new WebView(this);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(Resource.MessageForm.URL[CommonUtils.getLanguage(this)]);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		mAnimeriousView.addView(mWebView);
		setContentView(mAnimeriousView);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen reports the page view again.
		sendUserViewPage();
	}
}
