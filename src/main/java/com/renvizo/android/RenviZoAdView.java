/*
 * Banner ad view on MASTAdView that keeps request parameters in fields and passes them to the
 * shared AdLoader. The setters and init only store values; nothing is sent until requestAd runs,
 * and startAds asks for an ad through the superclass update. Each request outcome first runs the
 * superclass handler and then, if a listener is set, the matching AdListener method. Call init
 * before startAds: requestAd sends the siteId and zoneId fields, which the constructors leave
 * unset.
 */
package com.renvizo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renvizo.android.MASTAdView.MASTAdView;

import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.UserProfile;

public class RenviZoAdView extends MASTAdView
{
   	/**
   	 * Width-by-height size strings. They are static but not final, so they can be reassigned; the
   	 * ad unit fields below copy their values once, when the class loads, and later changes here do
   	 * not reach them.
   	 */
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

	/**
	 * Ad units RenviZoSupport asks for, by banner size; init sends the unit as the zone.
	 */
	public static String RENVIZO_AD_UNIT_320_48 = SIZE_320X48;
	public static String RENVIZO_AD_UNIT_300_250 = SIZE_300X250;
	public static String RENVIZO_AD_UNIT_468_60 = SIZE_468X60;
	public static String RENVIZO_AD_UNIT_728_90 = SIZE_728X90;
	public static String RENVIZO_AD_UNIT_120_600 = SIZE_120X600;
	
	/**
	 * Fixed values passed to AdLoader.load on every request, alongside the per-view fields;
	 * FORMATS is a comma-separated list.
	 */
	private static String IN_APP_TYPE = "inapp";
	private static String FORMATS = "tx,im,m1,m2,o1,o2" ;
	private static int FORMAT_CODE = 0 ;
	private static int PLACEMENT_CODE = 1 ;
	private static String APP_TYPE = "app";
	
	UserProfile userProfile;
	AdListener adListener;    
     
	String siteId;	
	String zoneId;	
	String campaignId;

    boolean testMode = false;
    private String refUrl = null;
    private String xForwarded = null;
    private String extraA = null;
    private String extraB = null;
    private boolean flag = false;
	   

    public RenviZoAdView(Context context) 
    {
		super(context, false, IN_APP_TYPE);
		initDefaults(); 
    }

    public RenviZoAdView(Context context, AttributeSet attrs) 
    {
		super(context, attrs, false, IN_APP_TYPE);
		initDefaults();
    }

	/**
	 * Sets the superclass site, zone and a transparent background; the siteId and zoneId fields
	 * used by requestAd are not touched.
	 */
	private void initDefaults() {        
		setSite(1234);
        setZone(1234);
        setBackgroundColor(Color.TRANSPARENT);        
    }

	@Override
	public void requestAd() {		
		// Arguments are positional, so their order must match load's parameters; this view is
		// passed first.
		AdLoader.getInstance((WebView) this).load(this, siteId, zoneId, userProfile, testMode, campaignId, IN_APP_TYPE, FORMATS, FORMAT_CODE, PLACEMENT_CODE, APP_TYPE, refUrl, xForwarded, flag);					
	}

	@Override
	protected void onRequestCompleted() {
		// The superclass handler runs first; with no listener set, only the superclass handles the
		// outcome.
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
	public void onPause()
	{
		pauseView();
	}

	@Override
	public void onResume()
	{
		resumeView();
	}	
   
    /**
     * Sets the site and the ad unit (sent as the zone) of the next requests, as
     * RenvizoInAppAdView.configure does.
     */
    public void init(String siteId, Activity activity, String adUnit)
    {
    	this.siteId = siteId;
    	this.zoneId = adUnit;
    }

    /**
     * Requests an ad through the superclass update.
     */
    public void startAds()
    {
    	update();
    }

    public void setAdListener(AdListener listener) 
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

    public void setRefURL(String keyword) 
    {
        this.refUrl = keyword;
    }

    public void setRefreshTime(long refreshTime) 
    {
    	// The cast keeps only the low 32 bits, so values over Integer.MAX_VALUE wrap: 4294967297L
    	// becomes 1.
    	setUpdateTime((int) refreshTime);
    } 

    public void setTestMode() 
    {
        // Nothing in this class sets it back to false, so every later request from this view is
        // sent in test mode.
        testMode = true;
    }
    
    public void setUserProfile(UserProfile userProfile)
    {    		
		this.userProfile = userProfile;
    } 
    
    public void setXForwarded(String keyword) 
    {
        this.xForwarded = keyword;
    }
    
}
