/*
 * Shows one web page in a WebView inside a fragment, with the URL passed through the argument
 * bundle built by newInstance. The close button and the Back key, through WebViewBackKeyListener,
 * both pop the fragment back stack to dismiss it.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class GenericWebViewFragment extends Fragment implements View.OnClickListener
{

    private WebView webView;


    /**
     * Stores the URL under EXTRA_URL, the same key onCreateView reads back.
     */
    public static GenericWebViewFragment newInstance(String url) {
        GenericWebViewFragment fragment = new GenericWebViewFragment();
        Bundle b = new Bundle();
        b.putString("EXTRA_URL", url);
        fragment.setArguments(b);
        return fragment;
    }

    public GenericWebViewFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,  final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_generic_web_view, container, false);

        Bundle arguments = getArguments();
        // Without arguments nothing is loaded and webView stays null.
        if (arguments != null) {
            String url = arguments.getString("EXTRA_URL");
            Log.log("GenericWebViewFragment", " onCreateView: url=", url);

            webView = (WebView) v.findViewById(R.id.content);
            webView.loadUrl(url);
        }

        v.findViewById(R.id.close_btn).setOnClickListener( this );
        // The root view must be focusable and focused to receive key events, or the Back key
        // listener set below would never fire.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new WebViewBackKeyListener(this) );
        return v;
    }


    @Override
    public void onClick(final View v) {
        if ( v.getId() == R.id.close_btn ) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

}
