/*
 * Interstitial ad view on MASTAdView. The constructors pass true and the ad type "int" to the
 * superclass, and requestAd sends the stored fields with that type to the shared AdLoader. Request
 * outcomes, showing and clicks each run the superclass handler first and then the
 * InterstitialAdListener, if one is set. setIntsType can switch the shared ad type to "post".
 */
package com.renvizo.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renvizo.android.MASTAdView.MASTAdView;

import unnamed.AdLoader;
import unnamed.InterstitialAdListener;
import unnamed.UserProfile;

public class RenvizoInterstitialAdView extends MASTAdView
{
	/**
	 * adType is static, so a change through setIntsType affects later requests from every
	 * instance. The type each instance gave its superclass at construction stays as it was.
	 */
	private static String adType = "int";
	private static String formats = null ;
	private static int formatCode = 0 ;
	private static int placementCode = 0 ;
	private static String appType = "app_int";
	
	UserProfile userProfile;

    InterstitialAdListener adListener;
     
    private String siteId;
	
	private String zoneId;
	
	private String campaignId;
	
    boolean testMode = false;
    private String refUrl = null;
    private String xForwarded = null;
    private boolean flag = false;
	   
    public RenvizoInterstitialAdView(Context context) 
    {
		super(context, true, adType);
		initDefaults(); 
    }

    public RenvizoInterstitialAdView(Context context, AttributeSet attrs) 
    {
		super(context, attrs, true, adType);
		initDefaults();
    }

	private void initDefaults() {        
		setSite(1234);
        setZone(1234);
        setBackgroundColor(Color.TRANSPARENT);        
    }
	
	@Override
	public void requestAd() {		
		// Sends placement code 0 and app type app_int, where the in-app views send 1 and app.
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
   
    public void setAdListener(InterstitialAdListener listener) 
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
    
	public void setIntsType() 
	{
		// adType changes only when the static formatCode equals 1; otherwise the call leaves it as
		// it is.
		if(formatCode == 1)
			adType = "post";
		
	} 

	
    public void setRefURL(String keyword) 
    {
        this.refUrl = keyword;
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
