/*
 * An abstract WebView subclass that adds nothing of its own: both constructors pass their context,
 * attributes and default style straight on to WebView.
 */
package com.renvizo.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
abstract class BaseHTML5WebView extends WebView {

	public BaseHTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseHTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
