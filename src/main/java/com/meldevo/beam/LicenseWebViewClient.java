/*
 * Closes LicenseActivity's progress dialog when the page either finishes or fails to load. On a
 * load error it also shows an info alert with the link-error message through ActivityTracker.
 */
package com.meldevo.beam;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

class LicenseWebViewClient extends WebViewClient {

    final LicenseActivity activity;

    LicenseWebViewClient(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.activity.dismissProgressDialog();
        String title = this.activity.getString(R.string.dialog_info);
        String message = this.activity.getString(R.string.contact_card_entry_link_error);
        ActivityTracker.showAlertDialog(this.activity, title, message, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.activity.dismissProgressDialog();
    }
}
