package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.InputStream;

/**
 * Activity to show the open source license text. The license is loaded either from a url
 * in a web view or, when no url is available, from the raw license resource.
 * <p>The top bar with the close button is shown when a url is passed in the intent, or when
 * <code>R.bool.show_disclaimer_menu</code> is set to true.
 * 
 */
public class LicenseActivity extends OblafenActivity implements
        View.OnClickListener
{

    /**
     * These keys are public and non-final. Callers read them when building the intent, so
     * reassigning them changes what onCreate looks for.
     */
    public static String EXTRA_URL = "WEBVIEW_URL";
    public static String EXTRA_TITLE = "WEBVIEW_TITLE";
    
    private ProgressDialog progressDialog;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, LicenseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.license);
        
        // a url passed in the intent is shown with its own title.
        String licenseUrl = getIntent().getStringExtra(EXTRA_URL);
        // A url in the intent takes priority over the configured license url. The top bar and
        // close button are always shown in this case, and the method returns early.
        if(licenseUrl!= null)
        {
            findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
            ((TextView)findViewById(R.id.license_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
            findViewById(R.id.license_text_area).setVisibility(View.GONE);
            loadLicenseUrl(licenseUrl);
            return;
        }        

        // show the top bar only when the disclaimer menu is enabled.
        licenseUrl = UiCommons.getLicenseUrl(this);
        Log.logToSinks("LicenseActivity: licenseUrl=", licenseUrl);
        // This check decides only the top bar. Content still comes from the configured url or the
        // raw text further down.
        if (getResources().getBoolean(R.bool.show_disclaimer_menu))
        {
            findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
        }
        // A null or empty configured url falls back to the bundled raw license.
        if (TextUtils.isEmpty(licenseUrl))
        {
            // if no licence url , display the raw resource data
            showLicenseText();
        }
        else
        {
            // display the licence url.
            loadLicenseUrl(licenseUrl);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Prevents a dialog from being left attached once the activity stops. The reference is
        // also cleared so a second call does nothing.
        dismissProgressDialog();
    }

    private void loadLicenseUrl(String licenseUrl)
    {
        findViewById(R.id.license_text_area).setVisibility(View.GONE);
        WebView webView = (WebView) findViewById(R.id.license_webview);
        webView.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.show_disclaimer_menu))
        {
            webView.setBackgroundColor(Color.WHITE);
            findViewById(R.id.license_background).setBackgroundColor(Color.WHITE);
        }
        // Each call shows a new dialog and overwrites the field. The web view client is handed
        // this activity, presumably so it can dismiss the dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_loading));
        progressDialog.show();
        webView.setWebViewClient(new LicenseWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(licenseUrl);
    }

    final void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showLicenseText()
    {
        String text = readLicenseText();
        // A missing or empty resource closes the activity instead of showing a blank screen.
        if (text == null || text.length() == 0)
        {
            Log.logToSinks("LicenseActivity: onCreate: empty license text, finish");
            finish();
        }
        else
        {
            TextView textView = (TextView) findViewById(R.id.license_text);
            textView.setText(Html.fromHtml(text));
            if (getResources().getBoolean(R.bool.show_disclaimer_menu))
            {
                textView.setBackgroundColor(Color.WHITE);
                findViewById(R.id.license_background).setBackgroundColor(
                        Color.WHITE);
            }
        }
    }

    /**
     * Read the license text html from the raw resources.
     */
    private String readLicenseText()
    {
        String value = null;
        try
        {
            // The whole resource is read in a single read of available() bytes. The text is
            // decoded with the platform default charset.
            InputStream in = getResources().openRawResource(R.raw.license);
            byte[] b = new byte[in.available()];
            in.read(b);
            value = new String(b);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.bottom_bar_close_button)
        {
            finish();
        }
    }

}
