package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.meldevo.beam.app.CallInfo;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Android Floating window for showing (rendering) the Dialer.
 */
public final class DialerNativeOverlayWindow extends StandOutWindow {

    // app icon size and destination view's size
    int iconSize;
    int paddedSize;

    /** Callback passed to the overlay controller */
    private final CallFinisher listener = new WindowFinishCallback(this);

    /** Controller for the Dialer Overlay UI */
    private DialerNativeOverlayController controller;
    
    /** Call information */
    private CallInfo callInfo;
    
    /** Binder for this service */
    private final IBinder binder = new WindowBinder(this);

    /** Utility method to finish this window */
    public static void finish(final Context context) {
        Log.log("DialerNativeOverlayWindow: finish: ");
        // Asks window id 3 of this service to handle request code 1, which stops the controller
        // and closes the window.
        StandOutWindow.sendData(context, DialerNativeOverlayWindow.class, 3, 1, null, null, DISREGARD_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.log("DialerNativeOverlayWindow: onCreate:");
        
        // setup the icon size and the padded view size
        iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
        // Padded size is the icon size plus 64, so a 48 px icon gives 112.
        paddedSize = iconSize + 64;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        Log.log("DialerNativeOverlayWindow: createAndAttachView: ");
        // inflate the overlay layout into the window frame
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialer_native_overlay, frame, true);

        // create the controller for the view
        this.controller = DialerNativeOverlayController.create(this, callInfo, view, listener);
        this.controller.start();
        this.controller.cancelTransfers();
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, final WindowState state) {
        // full width, wrapped height
        return new StandOutLayoutParams(this, id, StandOutLayoutParams.MATCH_PARENT,
                StandOutLayoutParams.WRAP_CONTENT,
                Integer.MIN_VALUE, 0);
    }

    @Override
    public boolean onTouchBody(int id, final WindowState state, final View view, final MotionEvent event) {
        return false;
    }

    @Override
    public int getFlags(int id) {
        // Keeps the base flags and adds two that turn off focus taking and the focus indicator.
        return super.getFlags(id) | WindowFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                | WindowFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
    }

    @Override
    public void onReceiveData(int id, int requestCode, final Bundle data, final Class<? extends StandOutWindow> fromCls,
        int fromId) {
        Log.log("DialerNativeOverlayWindow: onReceiveData: ");
        // Request codes: 1 stops the controller and closes, 2 stops it and hides, 3 stores call
        // info and shows.
        switch (requestCode) {
            case 1:
                // The controller is dropped here so the next created view gets a fresh one.
                if (controller != null) {
                    this.controller.stop();
                    this.controller = null;
                }
                close(3);
                break;
            case 2:
                if (controller != null) {
                    this.controller.stop();
                    this.controller = null;
                }
                hide(3);
                break;
            case 3:
                // Data must be non-null for code 3, and the call info must be stored before show(3)
                // builds the view.
                this.callInfo = (CallInfo) data.getSerializable("EXTRA_CALL_INFO");
                show(3);
                break;
            default:
        }
    }

    @Override
    public void onResize(int id, final WindowState state, final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
    }

    @Override
    public boolean onFocusChange(int id, final WindowState state, boolean focus) {
        // If we lose focus (e.g. user tapped outside the dialer), then close the dialer:
        if (id == 3 && !focus) {
            if (controller != null) {
                this.controller.stop();
                this.controller = null;
            }
            close(3);
            return false;
        }
        return super.onFocusChange(id, state, focus);
    }

    @Override
    public List<WindowMenuItem> getDropDownItems(final int id) {
        final List<WindowMenuItem> items = new ArrayList<WindowMenuItem>();
        items.add(new WindowMenuItem(this, android.R.drawable.ic_menu_add, "Add Application", new EmptyRunnable(this)));
        return items;
    }

    @Override
    public int getAppIcon() {
        return R.drawable.icon_app_big;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }
}
