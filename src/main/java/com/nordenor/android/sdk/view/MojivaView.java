/*
 * Adds no behaviour of its own: each constructor passes its arguments unchanged to the matching
 * MASTAdView constructor. These cover site and zone ids, optional HTTPS, and the attribute-set
 * forms used when inflating from layout XML.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.MASTAdView.MASTAdView;

public class MojivaView extends MASTAdView {

    public MojivaView(Context context, Integer siteId, Integer zoneId) {
        super(context, siteId, zoneId);
    }

    public MojivaView(Context context) {
        super(context);
    }

    public MojivaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MojivaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MojivaView(Context mainActivity, Integer siteId, Integer zoneId, boolean useHttps) {
        super(mainActivity, siteId, zoneId, useHttps);
    }
}
