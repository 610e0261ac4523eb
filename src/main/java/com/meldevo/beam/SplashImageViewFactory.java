/*
 * Supplies the views a ViewSwitcher swaps between: each call builds a new ImageView showing the
 * splash drawable, centre-cropped and sized to fill its frame.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.technologyservices.cme.R;

class SplashImageViewFactory
implements ViewSwitcher.ViewFactory {
    final SignInServiceActivity activity;

    SplashImageViewFactory(SignInServiceActivity act) {
        this.activity = act;
    }

    @Override
    public View makeView() {
        // Built on the application context rather than the activity, so the view keeps no
        // reference to the activity.
        ImageView imageView = new ImageView(this.activity.getApplicationContext());
        imageView.setImageResource(R.drawable.splash);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
