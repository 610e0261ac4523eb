/*
 * Receives the cancel and the three button clicks of dialogs built by DialogHelper; each listener
 * class calls one of these methods.
 */
package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Callback for dialogs
 */
public interface DialogCallback
{
    public void onCancel(DialogInterface dialog);
    public void onPositive(DialogInterface dialog, int which);
    public void onNegative(DialogInterface dialog, int which);
    public void onNeutral(DialogInterface dialog, int which);
}
