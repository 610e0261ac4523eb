package com.meldevo.beam;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldevo.utils.Log;

/**
 * Webview client that loads URLs in place and hands a URL matching the
 * activity's protocol back to the activity as its result.
 */
class ProvisioningWebViewClient extends WebViewClient {
  
  final ProvisioningWebViewActivity activity;
  /**
   * Builds new instance of {@link ProvisioningWebViewClient}.
   * 
   * @param activity - parent activity
   */
  ProvisioningWebViewClient(ProvisioningWebViewActivity activity){
      this.activity = activity;
    }
  /**
   * Always returns true, so the WebView never loads a URL on its own.
   */
  public boolean shouldOverrideUrlLoading(WebView view, final String url) {
      
      Log.log("ProvisioningWebViewActivity : url =", url,"protocol = ", activity.protocol );
    
    // A URL starting with the protocol is returned in the "result" extra with result code 102, and
    // the activity finishes.
    if (url.startsWith(activity.protocol)){
      activity.lastUsedUrl = null;
      Log.log("ProvisioningWebViewActivity : Match Protocol");
      Intent i = new Intent();
      i.putExtra("result", url);
      activity.setResult(102, i);
      activity.finish();
    }else {  
      view.loadUrl(url);
      // Remembers the URL loaded in place; a protocol match clears it.
      activity.lastUsedUrl = url;
    }
      return true;
  }

}
