package com.selbetro.frontoccidental;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * The host's WebView: no page is rendered, and every URL loaded, javascript: calls included, is
 * kept in order.
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {
	final StringBuilder loaded = new StringBuilder();

	@Implementation
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		loaded.append(url).append('\n');
		super.loadUrl(url, additionalHttpHeaders);
	}
}
