/*
 * Runs a cloud storage sign-in and saves the result as a network connection. The provider comes
 * from the network sub type (0 to 4), which selects one of two paths: a native flow (installed
 * account, Live sign-in, Dropbox client or Google account picker) or a login page in the WebView
 * whose redirect WebAuthClient catches. Either path ends by writing accessToken and refreshToken,
 * which the UI callbacks and worker threads share, and then calling startConnectJob. That method
 * saves the row and runs NetGetAccountNameTask, which calls setSubtitle; setSubtitle stores the
 * account name and returns the row with RESULT_OK.
 */
package org.openintents.filemanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.common.base.Strings;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.b1.android.filemanager.R;
import org.openintents.distribution.DistributionLibraryActionBarActivity;

import unnamed.BoxNetwork;
import unnamed.MediaScannerFacade;
import unnamed.DriveAccountCredential;
import unnamed.DriveCredential;
import unnamed.DropboxFileSystem;
import unnamed.FileManagerHost;
import unnamed.FourSharedNetwork;
import unnamed.GoogleDriveFileSystem;
import unnamed.JobDialogPresenter;
import unnamed.LiveFileProvider;
import unnamed.MainController;
import unnamed.NetGetAccountNameTask;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;
import unnamed.NetworkUtils;
import unnamed.Analytics;

/**
 * Activity that signs in to a cloud storage (Dropbox, Google Drive, OneDrive, Box, 4shared)
 * and saves it as a network connection.
 */
public class CloudConnectionActivity extends DistributionLibraryActionBarActivity implements FileManagerHost
{
    private WebView webView;
    private LinearLayout progressLayout;
    private LinearLayout settingsLayout;
    private EditText nameEdit;
    private Button reconnectButton;
    private int networkType;
    /**
     * Selects the provider branch in every switch in this class; getCloudName names sub types 0, 1
     * and 2.
     */
    private int networkSubType;
    /**
     * -1 when no id was passed in; startConnectJob replaces it with the inserted row id for a new
     * network.
     */
    private int networkId;
    private String networkName;
    /**
     * Chooses insert or update when saving, and whether a lost connection or a failed Dropbox
     * return cancels the activity.
     */
    private boolean isNewNetwork;
    private boolean showingProgress;
    /**
     * Set as soon as connectWithAccount begins a flow and saved across recreation, so onCreate
     * does not start authentication a second time.
     */
    private boolean authStarted;
    private boolean cloudRelogin;
    /**
     * Runs the account-name job and shows its dialog; the activity forwards its lifecycle calls to
     * it.
     */
    private JobDialogPresenter loginManager;
    /**
     * Filled by onPageFinished and by the saved bundle, then restored into the WebView.
     */
    private Bundle webViewState = new Bundle();
    /**
     * Account name returned by the Google picker (request 100); it is passed to buildCredential
     * and stored with the network.
     */
    private String userName = "";
    /**
     * Makes showAccountChooser act only once; both branches of beginAuthentication clear it, and
     * it is saved across recreation.
     */
    private boolean wantToPrompt=true;
    /**
     * False while a native flow is running; onResume checks for a returning Dropbox login only in
     * that state.
     */
    private boolean authByWebView=true;
    AccountManager accountManager;
    /**
     * Set by the account scan in beginAuthentication and decides whether the chooser is shown.
     */
    boolean accountFound = false;
    
    /**
     * Id of the view that last gained focus, 0 for none; restoreFocus uses it only if it is an
     * EditText.
     */
    private int lastFocusId = 0;
    /**
     * True until the first onResume ends, so the Dropbox return check skips the resume right after
     * onCreate and runs on later ones, once the external login comes back.
     */
    private boolean firstResume = true;
    /**
     * Written by the Live callback, the web client, the Dropbox return and both worker threads;
     * buildNetwork copies it into the stored row, and startConnectJob passes it as the job's path.
     */
    private String accessToken = "";
    private String refreshToken = "";  
    
    /**
     * Handed to callers through FileManagerHost and given this activity's onResume and onPause.
     */
    private final MediaScannerFacade activityHelper = new MediaScannerFacade(this);
    
    /**
     * Receives the result of LiveFileProvider.signIn for sub type 2: a CONNECTED status stores
     * both session tokens and saves the network, while any other status or an error cancels the
     * activity.
     */
    private LiveAuthListener connectionCallback = new LiveAuthListener()
    {
        @Override
        public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState)
        {
            if (status == LiveStatus.CONNECTED)
            {
                accessToken = session.getAccessToken();
                refreshToken = session.getRefreshToken();
                startConnectJob();
            }
            else
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        @Override
        public void onAuthError(LiveAuthException exception, Object userState)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    
    @Override
	public MediaScannerFacade getMediaScannerFacade() 
    {
		return this.activityHelper;
	}
    
    /**
     * Views are bound first because both restore branches use webView and nameEdit. A saved bundle
     * takes priority over the intent, so a recreated activity keeps its tokens, flow flags and
     * WebView history. Otherwise the intent extras describe the network, and isNewNetwork defaults
     * to true. The presenter is created and started before authentication, so its executor exists
     * when a token arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().start(this, false);
        setContentView(R.layout.activity_cloud_connection);
        accountManager = AccountManager.get(this);
        initViews();

        if (savedInstanceState != null) {
	        networkType = savedInstanceState.getInt("network_type", 0);
	        networkSubType = savedInstanceState.getInt("network_sub_type", 0);
	        networkId = savedInstanceState.getInt("network_id", -1);
	        networkName = savedInstanceState.getString("network_name");
	        isNewNetwork = savedInstanceState.getBoolean("network_is_new", false);
	        lastFocusId = savedInstanceState.getInt("last_focus");
	        webViewState = savedInstanceState.getBundle("AUTH_WEB_VIEW_BUNDLE");
	        webView.restoreState(webViewState);
	        authStarted = savedInstanceState.getBoolean("AUTH_STARTED");
	        cloudRelogin = savedInstanceState.getBoolean("cloud_relogin", false);
	        accessToken = savedInstanceState.getString("access_token");
	        refreshToken = savedInstanceState.getString("refresh_token");
	        userName = savedInstanceState.getString("user_name");
	        firstResume = savedInstanceState.getBoolean("IS_FIRST_RESUME");
	        wantToPrompt = savedInstanceState.getBoolean("WANT_TO_PROMPT");
	        authByWebView = savedInstanceState.getBoolean("IS_AUTH_BY_WEB_VIEW");
	        // All three panels start hidden; the WebView becomes visible only when a login page
	        // finishes loading.
	        applyNetworkState(isNewNetwork, networkType, networkId);
	        restoreFocus();
        } else {
        	Intent intent = getIntent();
            if (intent != null) {
                networkType = intent.getIntExtra("network_type", 0);
                networkSubType = intent.getIntExtra("network_sub_type", 0);
                networkId = intent.getIntExtra("network_id", -1);
                networkName = intent.getStringExtra("network_name");
                isNewNetwork = intent.getBooleanExtra("network_is_new", true);
                cloudRelogin = intent.getBooleanExtra("cloud_relogin", false);
                applyNetworkState(isNewNetwork, networkType, networkId);
            } else {
                finish();
            }
        }
        
        loginManager = new JobDialogPresenter(this);
                
        getSupportActionBar().setTitle((isNewNetwork ? R.string.new_network : R.string.edit_network));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        loginManager.onStart();
        
        // Once a flow has begun, a recreated activity does not start it again; it waits for the
        // restored page or the pending external result.
        if (!authStarted)
        {
            beginAuthentication(networkSubType);
        }
    }    
    
    /**
     * When offline, isNetworkAvailable shows a dialog and a new network is cancelled; an existing
     * one stays open with nothing started. Otherwise the WebView is prepared and the device
     * accounts are scanned for the provider's account type. A match for sub type 0 or 1, or sub
     * type 2 in any case, leads to showAccountChooser. Sub types 3 and 4, and sub types 0 and 1
     * without a match, go straight to the web login.
     */
    private void beginAuthentication(int cloudType)
    {
    	if (!isNetworkAvailable())
        {
        	if (isNewNetwork)
            {
                setResult(RESULT_CANCELED);
                finish();
            }	
        }
        else
        {
        	// Passing false clears only the in-memory cache and keeps the disk files.
        	webView.clearCache(false);
	        configureCookies(true);            
	        WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setSaveFormData(true);
	        webSettings.setSavePassword(false);
	        // Cleared so a token left from an earlier attempt cannot be saved with this one.
	        accessToken ="";
	        Account[] accounts = accountManager.getAccounts();
	        String accountType = null;           
	           switch (cloudType)
	           {
	           	case 0:  
		              	{
		              		if (accounts!=null)
		               	 {			               		
		               		 accountType = "com.dropbox.android.account";
		               		 	for (Account account : accounts) 
		               		 	{
		               		 		if (account.type.equals(accountType)) 
		               		 		{
		               		 			accountFound = true;
		               		 			break;
		               		 		}
		               		 	}
		               	 }               		
		               }
		              	break;
	              case 1:
		              {
		            	  if (accounts!=null)
		            	  {
		            		  accountType = "com.google";
			           		 	for (Account account : accounts) 
			           		 	{
			           		 		if (account.type.equals(accountType)) 
			           		 		{
			           		 			accountFound = true;
			           		 			break;
			           		 		}
			           		 	}			            		  
		            	  }
		                 break;
		              }
	              case 2:
		              {		            	  
		            	  accountFound = true;
		            	  break;
		              }
	              case 3:
		              {   
		            	  accountFound = false;
		            	  break;
		              }
	              case 4:
		              {   
		            	  accountFound = false;
		            	  break;
		              }
	           }
	           
	           // With a Dropbox-type account on the device, sub type 0 reaches the chooser; with
	           // none, connectWithAccount(false) loads the Dropbox login page.
	           if (accountFound)
	           {
	        	   showAccountChooser(accountType);
	           }
	           else
	           {
	        	   // The prompt flag is cleared on this path too, so the chooser cannot appear
	        	   // later in this activity.
	        	   wantToPrompt = false;
		           connectWithAccount(false);
	           }  	   
        }
    }
    
	/**
	 * For sub types 0 and 1, a two-item list is built when the device has any account. The last
	 * item starts the web login, and the first starts the provider's native flow.
	 */
	private void showAccountChooser(String accountType)
    {  
         if (wantToPrompt) // show the dialog only once
         {   	
        	 wantToPrompt = false;
        	 // 2 (Live) and 3 (Box) skip the account chooser
	         if (this.networkSubType == 2 || this.networkSubType==3) 
	         { 
		         connectWithAccount(true);
	         }
	         else
	         {
		            List<CharSequence> items = new ArrayList<CharSequence>(); 
		            // Every account on the device is counted here, whatever its type.
		            Account[] accounts = accountManager.getAccounts(); 
		            if (accounts.length>0) items.add(getString(R.string.existed_account));		   
		            if (items.size() > 0) {
		            	items.add(getString(R.string.another_account));
		            } 
		            else 
		            {
		            	connectWithAccount(false); 
		            }           
		           // With both items present lastItem is 1: tapping index 1 calls
		           // connectWithAccount(false), and tapping index 0 calls
		           // connectWithAccount(true).
		           final int lastItem = items.size() - 1;            
		           AlertDialog.Builder builder = new AlertDialog.Builder(this);
		           builder.setTitle(getString(R.string.choose_account, getCloudName(this.networkSubType)));
		                                                                          
		           builder.setItems(items.toArray(new CharSequence[items.size()]),
		                  new DialogInterface.OnClickListener() {
		                     @Override
		                     public void onClick(DialogInterface dialog, int which) {
		                    	 if (which == lastItem) {
		                    		 connectWithAccount(false); 
	                        }
	                        else { 
	                        	connectWithAccount(true); 
	                        }
	                     }
	                  });
		           
		           builder.setNegativeButton(R.string.bookmarks_cancel, new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which)
			    		{
			    			setResult(RESULT_CANCELED);
			    			finish();
			    		}
			    	});
		           
		           AlertDialog dialog = builder.create();
		           // Back cannot dismiss the dialog; only a list item or the cancel button closes
		           // it, and cancel ends the activity.
		           dialog.setCancelable(false);           
		           dialog.show();
	         }
         }         
    }
    
    /**
     * When existed is true, the native flow runs: Live sign-in for sub type 2, the Dropbox
     * client's own authentication for 0, or the Google account picker under request 100 for 1. The
     * picker result arrives in onActivityResult. When existed is false, the provider's
     * authorization URL is loaded in the WebView, and WebAuthClient watches the redirects for the
     * returned code or token.
     */
    private void connectWithAccount(boolean existed)
    {    	
    	// Set before either path, so a recreated activity does not restart the flow.
    	authStarted = true;
    	
    	if (existed)
    	{
    		authByWebView = false;
	        switch (this.networkSubType)
	        {	        
		        case 2:
		        {
		        	LiveFileProvider.signIn(this, connectionCallback);
		            break;
		        }
		        case 0:
		        {      	
		        	// The token is collected in onResume when the activity returns, since
		        	// authByWebView is now false.
		        	DropboxFileSystem.getClient().startAuthentication(this);
		            break;
		        }         
		        case 1:
		        {
		        	startActivityForResult(GoogleDriveFileSystem.buildCredential(this,null).createAccountPickerIntent(), 100);
		        	break;
		        }
	        }
    	}
    	else
    	{    
    		authByWebView = true;
	        configureCookies(true);
	        String authUrl = null;    	
	        switch (this.networkSubType)
	        {
	        	case 0:
	            {  
	        		authUrl = DropboxFileSystem.buildAuthUrl();
	                break;
	            }                  
	            case 1:
	            {
	            	authUrl = GoogleDriveFileSystem.getAuthorizationUrl();
	            	break;
	            }
	            case 3:
	            {
	            	authUrl = BoxNetwork.getAuthorizeUrl();
	            	break;
	            }
	            case 4:
	            {
	            	try
	            	{
	            		// A null or empty URL, or any exception while fetching it, cancels the
	            		// activity.
	            		authUrl = FourSharedNetwork.fetchAuthorizationUrl((FourSharedNetwork.OAuthToken) null);
	            		if (Strings.isNullOrEmpty(authUrl))
	            		{
	            			setResult(RESULT_CANCELED);
	    			    	finish();	
	            		}
	            	}
	            	catch(Exception ex)
	            	{
	            		setResult(RESULT_CANCELED);
		    			finish();
	            	}	
	            }	          
	      }	    
	       // Turning cookies off deletes them all before they are accepted again, so the login
	       // page starts with no session from an earlier account.
	       configureCookies(false);
	       configureCookies(true);
	       webView.loadUrl(authUrl);	  
    	}           
    }
    
    /**
     * New networks are inserted first so they have an id. Existing networks are updated in place.
     * The job receives the access token as its path and reports back through
     * setSubtitle. This method is also called from the auth worker threads.
     */
    private void startConnectJob()
    {
        // The settings are built from the current fields, including the tokens just obtained.
        NetworkSettings network = buildNetwork();
        if (isNewNetwork)
        {
            // The new id replaces networkId, so the update in setSubtitle targets the
            // same row.
            networkId = NetworkStore.insert(this, network);
        }
        else
        {
            NetworkStore.update(this, network);
        }        
       	// The job's task id is the row id, and execute receives this activity as the host that
       	// gets the result.
       	NetGetAccountNameTask job = new NetGetAccountNameTask();
        job.setTaskId(networkId);
        job.setPath(this.accessToken);                
        loginManager.getJobExecutor().execute(job, this); 
    }
        
    /**
     * Called with the account name the job found. The WebView's form data, history, cache and all
     * cookies are cleared first. The name then replaces networkName, so buildNetwork uses it
     * instead of the default cloud name. The row is updated, and finishWithNetwork returns it to
     * the caller.
     */
    @Override
    public void setSubtitle(String name)
    {
    	webView.clearFormData();
	    webView.clearHistory();
	    webView.clearMatches();
	    webView.clearCache(true);
	    configureCookies(false);
	    WebSettings webSettings = webView.getSettings();            
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		
    	this.networkName = name;
    	NetworkSettings n = buildNetwork();
    	NetworkStore.update(this, n);
        finishWithNetwork(networkId, this.networkName, networkType, networkSubType);
    }    
    
    @Override
    protected void onStart()
    {
        super.onStart();
        if (loginManager != null) loginManager.onResume();
    }
    
    /**
     * Handles only a returning Dropbox native login: network type 5, not the first resume, and no
     * web login in use. On success the client finishes authentication and its token is read. A new
     * network is then saved and the job started, while an existing one shows the settings panel.
     * If the client reports no success, a new network is cancelled.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        activityHelper.onResume();
        if (loginManager != null) loginManager.onResume();
        
        if (networkType == 5 && !this.firstResume && !this.authByWebView)
        {
        	switch (this.networkSubType)
            {
	            case 0:
	            {    
	            	if (DropboxFileSystem.getClient().authenticationSuccessful())
	            	{
	            		try
	            		{
		            		DropboxFileSystem.getClient().finishAuthentication();	
							this.accessToken = DropboxFileSystem.getClient().getOAuth2AccessToken();
							
							if (!Strings.isNullOrEmpty(accessToken))
							{
								if (this.isNewNetwork)
								{                        
									startConnectJob();
									// Returning here skips the firstResume update, which is
									// already false on this path.
									return;
								}
								else
								{
									settingsLayout.setVisibility(View.VISIBLE);
						            progressLayout.setVisibility(View.GONE);
						            webView.setVisibility(View.GONE);
						            showingProgress = true;
						            supportInvalidateOptionsMenu();
								}
							}
	            		}
	            		catch (IllegalStateException e)
	            		{
	            			setResult(RESULT_CANCELED);
	    			    	finish();
	            		}
	        			 
	    			}
	    			else
	    			{
	    				if (this.isNewNetwork)
		    			{
		    				setResult(RESULT_CANCELED);
	                        finish();	
		    			}
	    			}  								
	                break;
	            }               
            }        				
        }        
        firstResume = false;
    }
    
    @Override
    protected void onPause() 
    {
    	activityHelper.onPause();
        super.onPause();
        if (loginManager != null) loginManager.onPause();
    }
    
    /**
     * The presenter receives onPause on both pause and stop, and onStop only from onDestroy.
     */
    @Override
    protected void onStop()
    {
        if (loginManager != null) loginManager.onPause();
        super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (loginManager != null) loginManager.onStop();
    }
    
    /**
     * For Google (sub type 1), request 100 is the account picker: the chosen name is stored, and a
     * GoogleAuthThread without a code fetches a token for that account. Request 200 is the consent
     * screen opened after a UserRecoverableAuthException; RESULT_OK retries the same thread. Any
     * other outcome cancels. For sub type 3, a cancelled result or an empty token cancels the
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Resumed here because a result is delivered before onResume runs.
        if (loginManager != null) loginManager.onResume();
        
        if (this.networkSubType == 1)
        {
        	switch (requestCode) 
        	{
        		case 100:
    		    {
	    	        if (resultCode == Activity.RESULT_OK && data != null) 
	    	        {
	    	        	userName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);    	        	
	    	        	new GoogleAuthThread(null).start();
	    	        } 
	    	        else 
	    	        {
	    	        	setResult(RESULT_CANCELED);
	    				finish();    	        	
	    	        }  
	    	        break;
    		    }
	    		case 200:
		    	{	    			
	    			if (resultCode == this.RESULT_OK) 
		    		{
	    				new GoogleAuthThread(null).start();
		    		} 
		    		else 
		    		{
		    			setResult(RESULT_CANCELED);
	    				finish();	
		    		}			    			
		    		break;
		    	}        		
        	}           	
        }
        else if (this.networkSubType == 3)
        {
        	if (resultCode == RESULT_CANCELED) 
	    	  {
	    		  setResult(RESULT_CANCELED);
  			      finish();    	        	
	    	  } 
	    	  else 
	    	  {
	    		  if (Strings.isNullOrEmpty(accessToken))
	    		  {
		    			setResult(RESULT_CANCELED);
					    finish();	 
	    		  }
	    		  else
	    		  {
		    			Toast.makeText(this, accessToken, Toast.LENGTH_SHORT).show();
		    	  }
	    	  }
        }        
    }    
    
    /**
     * Passing false deletes every stored cookie and then refuses new ones; true only turns
     * acceptance back on. The sync manager is started on each call before CookieManager is used.
     */
    private void configureCookies(boolean enable)
    {
        CookieSyncManager.createInstance(this).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        if (!enable)
        {
            cookieManager.removeAllCookie();
        }
        cookieManager.setAcceptCookie(enable);
    }
    
    private void initViews()
    {
        webView = (WebView) findViewById(R.id.auth_web_view);
        webView.requestFocusFromTouch();
        // Take focus on touch so the fields of the login page can be edited
        webView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false lets the WebView still handle the touch itself.
                return false;
            }
        });
        // Every page load goes through WebAuthClient, which detects the provider's redirect.
        webView.setWebViewClient(new WebAuthClient());
        progressLayout = (LinearLayout) findViewById(R.id.auth_progress_layout);
        settingsLayout = (LinearLayout) findViewById(R.id.network_connection_cloud_settings);
        nameEdit = (EditText) findViewById(R.id.edit_network_name_cloud);
        reconnectButton = (Button) findViewById(R.id.button_reconnect);
        if (authStarted)
        {
            settingsLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (webViewState != null)
            {
                webView.restoreState(webViewState);
            }
        }
    }
    
    /**
     * Checks each URL the login page navigates to. For each sub type, a URL carrying the expected
     * parameters marks the end of the login: pageHandled is set so the URL is handled once,
     * loading stops, the progress panel is shown and the token exchange starts. Any other URL
     * returns false, so the WebView loads it normally.
     */
    class WebAuthClient extends WebViewClient
    {
        /**
         * Once true, onPageStarted and onReceivedError stop re-checking URLs, and onPageFinished
         * keeps the WebView hidden.
         */
        boolean pageHandled = false;
                
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean result = true;
            Uri uri = Uri.parse(url); 	
            if (networkSubType == 0)
            {
            	// Dropbox needs both oauth_token and oauth_token_secret; the secret is stored as
            	// the access token. For example, a URL ending in
            	// oauth_token=x&oauth_token_secret=y sets accessToken to y.
            	if (!pageHandled && url.contains("oauth_token") && url.contains("oauth_token_secret"))
                {
                    accessToken = uri.getQueryParameter("oauth_token_secret");
                    pageHandled = true;
                    webView.stopLoading();
                    // An empty secret leaves pageHandled true but starts nothing, and the method
                    // falls through to return false.
                    if (!Strings.isNullOrEmpty(accessToken))
                    {
                    	if (isNewNetwork)
    	    			{
    	                   startConnectJob();
    	    			}
    	    			else
    	    			{
    	    				settingsLayout.setVisibility(View.GONE);
    			            progressLayout.setVisibility(View.VISIBLE);
    			            webView.setVisibility(View.GONE);
    			            showingProgress = true;
    			            supportInvalidateOptionsMenu();	
    	    			}
                    	return result;
                    }
                 }	
            }
          	else if (networkSubType == 1)
            {
          		// Google's redirect goes to localhost with a code parameter; GoogleAuthThread
          		// exchanges the code away from the UI thread.
          		if (!pageHandled && url.startsWith("http://localhost") && url.contains("code="))
                {     		
                    pageHandled = true;
                    webView.stopLoading();
       			    
       			    settingsLayout.setVisibility(View.GONE);
       	            progressLayout.setVisibility(View.VISIBLE);
       	            webView.setVisibility(View.GONE);
       	            showingProgress = true;
       	            supportInvalidateOptionsMenu();	    	            
                    //Call the auth completion:
                    new GoogleAuthThread(uri.getQueryParameter("code")).start(); 
                    return result;
                 }	
            }
          	else if (networkSubType == 3)
            {
          		// Box uses the same localhost and code form; BoxAuthThread performs the exchange.
          		if (!pageHandled && url.startsWith("http://localhost") && url.contains("code="))
                {     		
                    pageHandled = true;
                    webView.stopLoading();
       			    
       			    settingsLayout.setVisibility(View.GONE);
       	            progressLayout.setVisibility(View.VISIBLE);
       	            webView.setVisibility(View.GONE);
       	            showingProgress = true;
       	            supportInvalidateOptionsMenu();	    	            
                    //Call the auth completion:
                    new BoxAuthThread(uri.getQueryParameter("code")).start(); 
                    return result;
                 }	
            }
          	else if (networkSubType == 4)
            {
          		// For sub type 4, the oauth_verifier parameter is exchanged on the calling thread,
          		// and the token and secret are stored as the access and refresh tokens.
          		if (!pageHandled && url.startsWith("http://localhost") && url.contains("oauth_token"))
                {     		
                    pageHandled = true;
                    webView.stopLoading();
       			    
       			    settingsLayout.setVisibility(View.GONE);
       	            progressLayout.setVisibility(View.VISIBLE);
       	            webView.setVisibility(View.GONE);
       	            showingProgress = true;
       	            supportInvalidateOptionsMenu();	    	            

       	         try
       			 {
       	        	FourSharedNetwork.OAuthToken tokens = FourSharedNetwork.exchangeCodeForToken(uri.getQueryParameter("oauth_verifier"));
       				accessToken = tokens.getToken(); 
       				refreshToken = tokens.getSecret();
       				startConnectJob();			
       			 }
       			 catch (Exception ex)
       			 {
       				setResult(RESULT_CANCELED);
     		    	finish();
       			 } 	
                    return result;
                 }	
            }
            return false;
        }

        /**
         * Each started page is checked as well, in case its URL never reached
         * shouldOverrideUrlLoading. The WebView stays hidden behind the progress panel until the
         * page finishes.
         */
        @Override
        public void onPageStarted(WebView view, String urlNewString, Bitmap bitmap)
        {
            if (!pageHandled)
            {
                shouldOverrideUrlLoading(view, urlNewString);
            }
            view.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the page unless a redirect was consumed, and saves the WebView state into
         * webViewState after every load.
         */
        @Override
        public void onPageFinished(WebView view, String urlNewString)
        {
            view.setVisibility(pageHandled ? View.GONE : View.VISIBLE);
            view.saveState(webViewState);
            progressLayout.setVisibility(pageHandled ? View.VISIBLE : View.GONE);
        }

        /**
         * A failing URL still goes through the redirect check first, so a callback URL that cannot
         * load still completes the login. All web data and cookies are then wiped. The activity is
         * cancelled unless the URL is a localhost callback or carries both Dropbox token
         * parameters; in that case loading just stops.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, final String failingUrl)
        {
            if (!pageHandled)
            {
                shouldOverrideUrlLoading(view, failingUrl);
            }
            view.clearFormData();
            view.clearHistory();
            view.clearMatches();
            view.clearCache(true);
            configureCookies(false);
            WebSettings webSettings = view.getSettings();            
            webSettings.setJavaScriptEnabled(true);
    		webSettings.setSaveFormData(false);

            if (!failingUrl.contains("http://localhost") && ! (failingUrl.contains("oauth_token") && failingUrl.contains("oauth_token_secret")))
            {
                setResult(RESULT_CANCELED);
                finish();
            }
            else
            {
            	view.stopLoading();
            }
        }
    }   
        
    /**
     * With a null code it gets a token for the account in userName (picker path); with a code it
     * exchanges the code for access and refresh tokens (web path). startConnectJob then runs on
     * this thread. A UserRecoverableAuthException opens its consent intent under request 200, and
     * onActivityResult retries from there; any other exception cancels.
     */
    class GoogleAuthThread extends Thread 
    {
        String authCode;

        public GoogleAuthThread(String code) 
        {
            authCode = code;
        }

        @Override
        public void run() 
        {         
           try 
           {
        	   if (authCode == null) 
        	   {
        		   DriveAccountCredential credential = GoogleDriveFileSystem.buildCredential(CloudConnectionActivity.this, userName);
                   accessToken = credential.getToken();
               } 
            		else 
            		{
	                  DriveCredential credential = GoogleDriveFileSystem.exchangeCodeForCredential(authCode);
	                  accessToken = credential.getAccessToken();
	                  refreshToken = credential.getRefreshToken();                   
            		}
	         
        	 startConnectJob();
            
           } catch (Exception e) {
        	   if (e instanceof UserRecoverableAuthException) 
        	   {
        		   UserRecoverableAuthException authException = (UserRecoverableAuthException) e;
                   Intent mAuthIntent = authException.getIntent();
                   startActivityForResult(mAuthIntent, 200);
	           } 
        	   else 
	           {
        		 setResult(RESULT_CANCELED);
	             finish();	
	           }
           }
        }
    }    
    
    /**
     * Exchanges the web login code for tokens through BoxNetwork.fetchOAuthToken. A null access
     * token cancels the activity, and a non-null one saves the network. The three library
     * exceptions are printed.
     */
    class BoxAuthThread extends Thread 
    {
        String authCode;

        public BoxAuthThread(String code) 
        {
            authCode = code;
        }

        @Override
        public void run() 
        {          
			try 
			{
				BoxOAuthToken oAuthToken = BoxNetwork.fetchOAuthToken(authCode);
				accessToken = oAuthToken.getAccessToken();
				refreshToken = oAuthToken.getRefreshToken();
				if (accessToken == null)
        		{
					setResult(RESULT_CANCELED);
            		finish();
            		return;
        		}
				startConnectJob();
			} 
			catch (BoxRestException e) 
			{
				e.printStackTrace();
			} 
			catch (BoxServerException e) 
			{
				e.printStackTrace();
			} 
			catch (AuthFatalFailureException e) 
			{
				e.printStackTrace();
			}        
        }
    }    
    
    /**
     * Saves every field the flow needs to resume, including both tokens and the WebView history
     * under AUTH_WEB_VIEW_BUNDLE. A null name or access token is stored as an empty string. The
     * keys must match those read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("network_is_new", isNewNetwork);
        outState.putInt("network_type", networkType);
        outState.putInt("network_sub_type", networkSubType);
        outState.putInt("network_id", networkId);
        outState.putString("network_name", Strings.isNullOrEmpty(networkName) ? "" : networkName);
        outState.putInt("last_focus", lastFocusId);
        Bundle webViewAuthBundle = new Bundle();
        webView.saveState(webViewAuthBundle);
        outState.putBundle("AUTH_WEB_VIEW_BUNDLE", webViewAuthBundle);
        outState.putBoolean("AUTH_STARTED", authStarted);
        outState.putBoolean("cloud_relogin", cloudRelogin);
        outState.putString("access_token", Strings.isNullOrEmpty(accessToken) ? "" : accessToken);
        outState.putString("refresh_token", refreshToken);
        outState.putString("user_name", userName);
        outState.putBoolean("IS_FIRST_RESUME", firstResume);
        outState.putBoolean("WANT_TO_PROMPT", wantToPrompt);
        outState.putBoolean("IS_AUTH_BY_WEB_VIEW", authByWebView);    
    }  
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Item id 5 is handled in onOptionsItemSelected as a cancel.
        menu.add(0, 5, 0, R.string.exit)
                .setIcon(R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Home and item 5 cancel the activity; item 4 saves through saveNetwork for a new network or
     * updateNetwork otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            	setResult(RESULT_CANCELED);
                finish();
                break;
            case 4:
            {
                NetworkSettings network = buildNetwork();
                if (isNewNetwork) saveNetwork(network, true);
                else updateNetwork(network);
                break;
            }
            case 5:            
            	setResult(RESULT_CANCELED);
          		finish();            
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Wipes web data and cookies before cancelling, so the next login does not reuse this session.
     */
    @Override
	public void onBackPressed() 
    {
    	webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
        webView.clearCache(true);
        configureCookies(false);
        WebSettings webSettings = webView.getSettings();            
      	webSettings.setJavaScriptEnabled(true);
      	webSettings.setSaveFormData(false);  
      	
    	setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
    
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Setting the text also sets networkName through the TextWatcher, so a null name becomes an
     * empty string. The last focused EditText is then focused again with its cursor at the end.
     */
    private void restoreFocus()
    {
        nameEdit.setText(networkName);
        if (lastFocusId > 0)
        {
            View v = findViewById(lastFocusId);
            if (v instanceof EditText)
            {
                EditText e = (EditText)v;
                e.requestFocus();
                e.setSelection(e.getText().length());
            }
        }
    }
    
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean b)
        {
            // Records a view only when it gains focus; losing focus leaves the last id in place.
            if (b) lastFocusId = view.getId();
        }
    };
    
    /**
     * Wires up the name field and hides the settings, progress and web panels.
     */
    public void applyNetworkState(boolean isNewInstance,
                                  int networkType,
                                  int networkId)
    {
      setupNameField(networkType);
      settingsLayout.setVisibility(View.GONE);
      progressLayout.setVisibility(View.GONE);
      webView.setVisibility(View.GONE);      
    }
    
    /**
     * Keeps networkName equal to the field text after every edit and records focus for
     * restoreFocus.
     */
    public void setupNameField(final int networkType)
    {
        nameEdit.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// nothing
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
                networkName = s.toString();
            }
        });
        nameEdit.setOnFocusChangeListener(focusListener);
    }
    
    /**
     * Gives the display name for sub types 0 to 2; any other value, such as 3 or 4, gets "Cloud".
     * Used for the chooser title and as the fallback network name.
     */
    public static String getCloudName(int networkSubType)
    {
    	String result = "Cloud";
        switch (networkSubType)    
        {
		    case 2:
		    {
		       result = "OneDrive";
		       break;
		    }
		    case 0:
		    {
		       result = "Dropbox";
		       break;
		    }        
		    case 1:
		    {
		    	result = "Google Drive";
		    	break;
		    }
        }
        
        return result;
    }
       
    /**
     * Builds the settings from the current fields. An empty name falls back to getCloudName; for
     * example, sub type 1 with no typed name is saved as "Google Drive".
     */
    public NetworkSettings buildNetwork()
    {        	
        NetworkSettings network = new NetworkSettings();
        String tmpName = Strings.isNullOrEmpty(networkName) ? getCloudName(this.networkSubType) : networkName;
        network.setName(tmpName);
        network.setCloud(true);
        network.setId(networkId);
        network.setType(networkType);
        network.setSubType(networkSubType);
        network.setAccessToken(accessToken);
        network.setRefreshToken(refreshToken);
        network.setUserName(userName);
        return network;
    }

    /**
     * An id of 0 from insert counts as failure, and nothing happens. Otherwise a toast is shown,
     * and the activity either returns the new network or cancels.
     */
    private void saveNetwork(NetworkSettings network, boolean moveToSource)
    {
        int newId = NetworkStore.insert(this, network);
        if (newId == 0) {}            
        else 
        {
            Toast.makeText(this, R.string.connetion_saved, Toast.LENGTH_SHORT).show();            
            if (moveToSource) finishWithNetwork(newId, network.getName(), network.getType(), network.getSubType());
            else {
            	setResult(RESULT_CANCELED);
		    	finish();
            }
            
        }
    }
    
    /**
     * Returns RESULT_OK with the id and name only when the update succeeds; on failure the
     * activity stays open.
     */
    public void updateNetwork(NetworkSettings network)
    {
        if (NetworkStore.update(this, network))
        {
            Toast.makeText(this, R.string.connetion_properties_changed, Toast.LENGTH_SHORT).show();
            Intent intent = getIntent();
            intent.putExtra("network_id", networkId);
            intent.putExtra("network_name", networkName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    /**
     * Reloads the row by id, so the result reflects what was stored. The type is sent as a
     * readable title from MainController, not as a number.
     */
    public void finishWithNetwork(int networkId, String name, int type, int subType)
    {
    	NetworkSettings network = NetworkStore.load(this, networkId);
        Intent intent = getIntent();
        intent.putExtra("network_id", network.getId());
        intent.putExtra("network_name", network.getName());
        intent.putExtra("network_type", MainController.getNetworkTypeTitle(this, type, subType));
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Returns true when connected. Otherwise it shows a dialog whose OK button only closes it, and
     * returns false straight away without waiting for the user.
     */
    public boolean isNetworkAvailable() 
    {
    	boolean result = false;
    	
    	if (NetworkUtils.isNetworkAvailable(this))
    	{
    		result = true;
    	}
    	else
    	{
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        	dialogBuilder.setTitle(R.string.no_network_connection);                             
        	dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
        	{
  			   public void onClick(DialogInterface dialog, int which) 
  			   {
  			   }
  		   });
        	 
        	AlertDialog dialog = dialogBuilder.create();
        	dialog.show();
    	}   	
	    
		return result;
    }

	/**
	 * Only getActivity, getMediaScannerFacade and getJobDialogPresenter return something here; the
	 * other delegate methods do nothing or return null.
	 */
	@Override
	public Activity getActivity() 
	{
		return this;		
	}

	@Override
	public boolean isSelectionMode() 
	{
		return false;
	}

	@Override
	public JobDialogPresenter getJobDialogPresenter() 
	{        
		return this.loginManager;
	}

	@Override
	public void openPath(String path) 
	{
		
	}

	@Override
	public void openRemoteFile(String url, String name) 
	{
		
	}

	@Override
	public void clearSelection() 
	{
	}

	@Override
	public void navigateTo(File file, boolean b) 
	{
	}

	@Override
	public void rememberArchivePassword(String jobId, String password) 
	{
	}

	@Override
	public Intent createOpenIntent(File mFile) 
	{
		return null;
	}

	@Override
	public void launchIntentForFile(Intent intent, File file) 
	{
		
	}

	@Override
	public void refresh() 
	{
	}

	@Override
	public AbsListView getListView() 
	{
		return null;
	}

	@Override
	public MainController getNavigator() 
	{
		return null;
	}

	@Override
	public void goUp() 
	{
		
	}

	@Override
	public void updateTitle() 
	{
	}

	@Override
	public String getCurrentPath() 
	{
		return null;
	}

	@Override
	public void setHighlightedFile(String fileName) 
	{
	}

	@Override
	public void shareLink(String link) 
	{
	}
}
