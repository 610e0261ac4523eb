/*
 * Runs a provisioning web flow in a WebView and closes with RESULT_OK once a finished page's url
 * starts with the protocol from the launching intent, compared without regard to case. The intent
 * supplies both the start url and that protocol. On a fresh start cookies may be cleared and the
 * start url is loaded. After recreation the page comes back from the WebView state saved in
 * onSaveInstanceState and restored in onRestoreInstanceState, and lastUsedUrl is carried across in
 * the same bundle.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class ProvisioningWebViewActivity extends Activity {

    private WebView webView;

    private String url;
    
    /**
     * Prefix that marks the end of the flow; if it is null, no page ever completes the activity.
     */
    String protocol;

	/**
	 * Set only when a page matched the protocol; while it is null at creation, the cookie cleanup
	 * runs.
	 */
	String lastUsedUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.provisioning_web_view);

        Intent intent = getIntent();
        this.url      = intent.getStringExtra("url");
        this.protocol = intent.getStringExtra("protocol");
        
        if( savedInstanceState != null )
        {
            // restore previous web view
        	lastUsedUrl =  savedInstanceState.getString("EXTRA_LAST_URL");
        }

        Log.logToSinks("ProvisioningWebViewActivity: onCreate: savedInstanceState=",
        		savedInstanceState, ", lastUsedUrl=", lastUsedUrl );

        // A restored instance that already reached the protocol keeps its cookies; fresh starts,
        // and restores without a match, go through clearCookies.
        if (lastUsedUrl == null) {
            clearCookies();
        }
        
        this.webView = (WebView) findViewById(R.id.provisioning_webview);

        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setJavaScriptEnabled(true);

        this.webView.setWebViewClient(this.webViewClient);

       // With saved state the url is not reloaded here, because onRestoreInstanceState restores
       // the WebView's own saved pages after onCreate.
       if( savedInstanceState == null )
       {
            // fresh web view
            webView.loadUrl(url);
        }
		else
        {
			 Log.logToSinks("ProvisioningWebViewActivity: onCreate: rely on savedInstanceState");
	    }
    }
    
    private final WebViewClient webViewClient = new WebViewClient() 
    {
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		
    		   Log.logToSinks("ProvisioningWebViewActivity: " + protocol +" onPageFinished: "+ url );

    		   if( url != null && protocol != null 
    				   && url.toUpperCase().startsWith( protocol.toUpperCase() ) )
    		   {
    		       // remember the last url that matched the protocol
    			   lastUsedUrl = url;
    			   
    	    	   Log.logToSinks("ProvisioningWebViewActivity: onPageFinished: stop loading");
    		   	   // The result is set before finish so the caller receives RESULT_OK; stopLoading
    		   	   // then halts any further loading, and a failure there is only logged.
    		   	   setResult( Activity.RESULT_OK );
    		       finish();
    		       
    		       try {
    		           // force the web view to stop loading
    		           webView.stopLoading();
    		       } catch (Throwable e) {
    		           Log.logToSinks(e);
    		       }
    		   } 
    	}
    };

	private void clearCookies() {
		try
		{
			// Cookies are wiped only while this hidden preference is false; the flag is then set
			// to true, so the wipe happens once until something resets it.
			boolean keepCookies = PreferencesController.getBooleanPreference( this , "HIDDEN_PREF_KEEP_COOKIES" , false );
			
			Log.logToSinks("ProvisioningWebViewActivity: onCreate: keepCookies=" , keepCookies );
			
			if( keepCookies == false )
			{
		    	PreferencesController.setPreference( this , "HIDDEN_PREF_KEEP_COOKIES" , true );
		    	
		    	CookieManager.getInstance().removeAllCookie();
		    	
		    	Log.logToSinks("ProvisioningWebViewActivity: onCreate: cookies removed");
		    	
			    boolean isNull = false;

			    // CookieSyncManager.getInstance throws when createInstance has not yet been
			    // called, so the catch creates the instance; isNull only feeds the log line.
			    try
			    {
				    if( CookieSyncManager.getInstance() == null )
				    {
				    	isNull = true;
				    }
			    }	
			    catch( Exception ex)
			    {
			    	CookieSyncManager.createInstance( this );
				    isNull = true;
			    }

		    	Log.logToSinks("ProvisioningWebViewActivity: onCreate: isNull=" , isNull );
			}
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		Log.log("ProvisioningWebViewActivity : onStop");

		super.onStop();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		Log.log("ProvisioningWebViewActivity : onSaveInstanceState");
		if (lastUsedUrl != null) {
			outState.putString("EXTRA_LAST_URL", lastUsedUrl);
		}
		// The WebView's back-forward state goes into the same bundle that onRestoreInstanceState
		// later hands to restoreState.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState( Bundle savedInstanceState ) {
		Log.log("ProvisioningWebViewActivity : onRestoreInstanceState");

		webView.restoreState(savedInstanceState);

		super.onRestoreInstanceState( savedInstanceState );
	}

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {

        boolean result = false;

        // Back on a key-down press is always consumed: it steps back in the WebView's history when
        // possible and otherwise does nothing, so Back never closes this activity.
        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                if( this.webView.canGoBack() ) {
                    this.webView.goBack();
                }
                result = true;
                break;
            }
        }

        // if not handled super's version will handle it
        return result ? result : super.onKeyDown( keyCode, event );
    }
}
