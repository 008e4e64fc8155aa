/*
 * Level ad view on MASTAdView that sends ad type "level" with the stored fields to the shared
 * AdLoader when requestAd runs. Unlike the other ad views here, its initDefaults does nothing, so
 * no site, zone or background is set at construction. Request outcomes, showing and clicks run the
 * superclass handler and then the LevelChangerAdListener, when one is set.
 */
package com.renvizo.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renvizo.android.MASTAdView.MASTAdView;

import unnamed.AdLoader;
import unnamed.LevelChangerAdListener;
import unnamed.UserProfile;

public class RenvizoLevelChangerAppAdView extends MASTAdView
{
	/**
	 * Static fixed values sent with every request from any instance.
	 */
	private static String adType = "level";
	private static String formats = null ;
	private static int formatCode = 0 ;
	private static int placementCode = 0 ;
	private static String appType = "app_int";
	
	UserProfile userProfile;

    LevelChangerAdListener adListener;
     
    String siteId;
	
	String zoneId;
	
	String campaignId;
	
    boolean testMode = false;
    private String refUrl = null;
    private String xForwarded = null;
    private boolean flag = false;
	   
    public RenvizoLevelChangerAppAdView(Context context) 
    {
		super(context, true, adType);
		initDefaults(); 
    }

    public RenvizoLevelChangerAppAdView(Context context, AttributeSet attrs) 
    {
		super(context, attrs, true, adType);
		initDefaults();
    }

	/**
	 * The body is empty: the constructors still call it, but it sets nothing, so the superclass
	 * values stay.
	 */
	private void initDefaults() {        
    }
	
	@Override
	public void requestAd() {		
		// Same argument order as the other views; only adType, "level", sets this request apart
		// from the interstitial one.
		AdLoader.getInstance((WebView) this).load(this, siteId, zoneId, userProfile, testMode, campaignId, adType, formats, formatCode, placementCode, appType, refUrl, xForwarded, flag);				
	}

	@Override
    protected void onRequestCompleted() {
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
   
    public void setAdListener(LevelChangerAdListener listener) 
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
        testMode = true;
    }
    
    public void setUserProfile(UserProfile userProfile)
    {    		
		this.userProfile = userProfile;
    }

}
