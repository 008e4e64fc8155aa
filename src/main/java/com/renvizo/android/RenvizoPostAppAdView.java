/*
 * Post ad view on MASTAdView that requests ads of type "post" through the shared AdLoader, sending
 * the stored fields with fixed format and placement values. The constructors pass true and the
 * type to the superclass, then set the superclass site, zone and a transparent background.
 * Outcomes, showing and clicks reach the PostAppAdListener after the superclass handler, when a
 * listener is set.
 */
package com.renvizo.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renvizo.android.MASTAdView.MASTAdView;

import unnamed.AdLoader;
import unnamed.PostAppAdListener;
import unnamed.UserProfile;

public class RenvizoPostAppAdView extends MASTAdView
{
	/**
	 * Fixed request values; apart from the type, they match the interstitial view's values.
	 */
	private static String adType = "post";
	private static String formats = null ;
	private static int formatCode = 0 ;
	private static int placementCode = 0 ;
	private static String appType = "app_int";
	
	UserProfile userProfile;

    PostAppAdListener adListener;
     
    String siteId;
	
	String zoneId;
	
	String campaignId;
	
    boolean testMode = false;
    private String refUrl = null;
    private String xForwarded = null;
    private String extraA = null;
    private String extraB = null;
    private boolean flag = false;
	   
    public RenvizoPostAppAdView(Context context) 
    {
		super(context, true, adType);
		initDefaults(); 
    }

    public RenvizoPostAppAdView(Context context, AttributeSet attrs) 
    {
		super(context, attrs, true, adType);
		initDefaults();
    }

	/**
	 * Calls the superclass site and zone setters and sets a transparent background; the siteId and
	 * zoneId fields sent by requestAd stay untouched.
	 */
	private void initDefaults() {        
		setSite(1234);
        setZone(1234);
        setBackgroundColor(Color.TRANSPARENT);        
    }
	
	@Override
	public void requestAd() {		
		AdLoader.getInstance((WebView) this).load(this, siteId, zoneId, userProfile, testMode, campaignId, adType, formats, formatCode, placementCode, appType, refUrl, xForwarded, flag);				
	}

	@Override
	protected void onRequestCompleted() {
		// The superclass handler runs first, then the listener; a null listener is skipped.
		super.onRequestCompleted();
		if (adListener != null)
		{
			adListener.adRequestCompleted(this);
		}		
	}
	@Override
	protected void onRequestNoAd() {
		super.onRequestNoAd();
		if (adListener != null)
		{
			adListener.adRequestCompletedNoAd(this);
		}		
	}
	@Override
	protected void onRequestFailed() {
		super.onRequestFailed();
		if (adListener != null)
		{
			adListener.adRequestFailed(this);
		}	
	}
	@Override
	protected void onAdShown() {
		super.onAdShown();
		if (adListener != null)
		{
			adListener.onAdShown(this);
		}	
	}

	@Override
	protected void onAdClicked() {
		super.onAdClicked();
		if (adListener != null)
		{
			adListener.onAdClick(this);
		}			
	}
	
	@Override
	public void onPause()
	{
		pauseView();
	}

	@Override
	public void onResume()
	{
		resumeView();
	}

    public void setAdListener(PostAppAdListener listener) 
    {
        adListener = listener;
    }
    
    public void setCampaignId(String keyword) 
    {
        this.campaignId = keyword;
    }
    
    public void setDelayCloseButtonTime(Integer time) 
    {
    	setShowCloseButtonTime(time);
    }
    public void setRefreshTime(long refreshTime) 
    {
    	// The cast wraps longs above Integer.MAX_VALUE: 4294967297L becomes 1.
    	setUpdateTime((int) refreshTime);
    } 

    public void setTestMode() 
    {
        // Nothing in this class turns test mode back off for this view.
        testMode = true;
    }
    
    public void setUserProfile(UserProfile userProfile)
    {    		
		this.userProfile = userProfile;
    }

}
