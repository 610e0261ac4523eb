/*
 * Events from an input dialog: a cancel, a plain or text-carrying positive click, and a neutral
 * click; it has no negative method.
 */
package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Callback for input dialogs
 */
public interface InputDialogCallback
{
    public void onCancel(DialogInterface dialog);
    public void onPositive(DialogInterface dialog, int which);
    public void onPositiveWithInput(DialogInterface dialog, int which, String inputText);
    public void onNeutral(DialogInterface dialog, int which);
}
