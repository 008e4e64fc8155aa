/*
 * In-app ad view on MASTAdView that stores request parameters and hands them to the shared
 * AdLoader when requestAd runs. configure supplies the site and zone values that requestAd sends,
 * so call it before reload, which asks the superclass update for a new ad. Request outcomes and
 * clicks first run the superclass handler and then reach the InAppAdListener, when one is set.
 * Unlike RenviZoAdView, this view sends a null format list.
 */
package com.renvizo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renvizo.android.MASTAdView.MASTAdView;
import com.renvizo.android.MASTAdView.MASTAdViewCore;

import unnamed.AdLoader;
import unnamed.InAppAdListener;
import unnamed.UserProfile;

public class RenvizoInAppAdView extends MASTAdView
{
   	public static String SIZE_320X48 = "320x48";
   	public static String SIZE_300X50 = "300x50";
	public static String SIZE_728X90 = "728x90";
	public static String SIZE_468X60 = "468x60";
	public static String SIZE_300X250 = "300x250";
	public static String SIZE_320X50 = "320x50";
	public static String SIZE_300X75 = "300x75";
	public static String SIZE_216X36 = "216x36";
	public static String SIZE_216X54 = "216x54";
	public static String SIZE_168X28 = "168x28";
	public static String SIZE_120X20 = "120x20";
	public static String SIZE_120X30 = "120x30";
	public static String SIZE_120X600 = "120x600";
	public static String SIZE_250X250 = "250x250";
	public static String SIZE_320X480 = "320x480";
	
	private static String IN_APP_TYPE = "inapp";
	private static String FORMATS = null ;
	private static int FORMAT_CODE = 0 ;
	private static int PLACEMENT_CODE = 1 ;
	private static String APP_TYPE = "app";
	
	UserProfile userProfile;

    InAppAdListener adListener;
     
    /**
     * Private and assigned only by configure, so siteId and zoneId are null until it runs.
     */
    private String siteId;
	
	private String zoneId;	
	
	private String campaignId;
	
    boolean testMode = false;
    private String refUrl = null;
    private String xForwarded = null;
    private String extraA = null;
    private String extraB = null;
    private boolean flag = false;
	   

    public RenvizoInAppAdView(Context context) 
    {
		super(context, false, IN_APP_TYPE);
		initDefaults(); 
    }

    public RenvizoInAppAdView(Context context, AttributeSet attrs) 
    {
		super(context, attrs, false, IN_APP_TYPE);
		initDefaults();
    }

	private void initDefaults() {        
		setSite(1234);
        setZone(1234);
        setBackgroundColor(Color.TRANSPARENT);        
    }
	
    /**
     * Passes a caller's MASTAdViewCore and clearTopOnDetach to the superclass, then sets the same
     * defaults as the other constructors.
     */
    public RenvizoInAppAdView(Context context, boolean clearTopOnDetach, MASTAdViewCore core) 
    {
		super(context, clearTopOnDetach, core, false, IN_APP_TYPE);
		initDefaults();
	}	  
	
	@Override
	public void requestAd() {		
		AdLoader.getInstance((WebView) this).load(this, siteId, zoneId, userProfile, testMode, campaignId, IN_APP_TYPE, FORMATS, FORMAT_CODE, PLACEMENT_CODE, APP_TYPE, refUrl, xForwarded, flag);				
	}
	
    /**
     * key becomes siteId and culture becomes zoneId for later requests; the Activity is not kept.
     */
    public void configure(String key, Activity activity, String culture)    
    {
    	this.siteId = key;
    	this.zoneId = culture;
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
	protected void onAdClicked() {
		super.onAdClicked();
		if (adListener != null)
		{
			adListener.onAdClick(this);
		}			
	}
	
	/**
	 * Public way to ask for a new ad; update belongs to the superclass.
	 */
	public void reload()
	{
		update();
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
   
    public void setAdListener(InAppAdListener listener) 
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
    	// The cast wraps values above Integer.MAX_VALUE: 2147483648L becomes -2147483648.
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
