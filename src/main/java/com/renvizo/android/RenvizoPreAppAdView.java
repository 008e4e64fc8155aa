/*
 * Pre ad view on MASTAdView that requests ads of type "pre" through the shared AdLoader, sending
 * the stored fields with fixed format and placement values. The constructors pass true and the
 * type to the superclass, then set the superclass site, zone and a transparent background.
 * Outcomes, showing and clicks reach the PreAppAdListener after the superclass handler, when a
 * listener is set.
 */
package com.renvizo.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renvizo.android.MASTAdView.MASTAdView;

import unnamed.AdLoader;
import unnamed.PreAppAdListener;
import unnamed.UserProfile;

public class RenvizoPreAppAdView extends MASTAdView
{
	private static String formats = null ;
	private static int formatCode = 0 ;
	private static int placementCode = 0 ;
	private static String appType = "app_int";
	/**
	 * preType is passed both to the superclass at construction and to every load call.
	 */
	private static String preType = "pre";
	
	UserProfile userProfile;

    PreAppAdListener adListener;
     
    String siteId;
	
	String zoneId;
	
	String campaignId;
	
    boolean testMode = false;
    private String refUrl = null;
    private String xForwarded = null;
    private String extraA = null;
    private String extraB = null;
    private boolean flag = false;
	   
    public RenvizoPreAppAdView(Context context) 
    {
		super(context, true, preType);
		initDefaults(); 
    }

    public RenvizoPreAppAdView(Context context, AttributeSet attrs) 
    {
		super(context, attrs, true, preType);
		initDefaults();
    }

	/**
	 * Calls the superclass site and zone setters and sets a transparent background; the siteId and
	 * zoneId fields used by requestAd stay untouched.
	 */
	private void initDefaults() {        
		setSite(1234);
        setZone(1234);
        setBackgroundColor(Color.TRANSPARENT);        
    }
	
	@Override
	public void requestAd() {		
		// Apart from the type, the arguments match the post view's request.
		AdLoader.getInstance((WebView) this).load(this, siteId, zoneId, userProfile, testMode, campaignId, preType, formats, formatCode, placementCode, appType, refUrl, xForwarded, flag);				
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
   
    public void setAdListener(PreAppAdListener listener) 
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
    	// The cast wraps longs above Integer.MAX_VALUE: 2147483648L becomes -2147483648.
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
