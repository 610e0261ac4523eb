/*
 * Adds nothing to DialogFragment; subclasses inherit its dialog behavior.
 */
package com.example.filepicker.fragment;

import android.support.v4.app.DialogFragment;

public class BaseFragment extends DialogFragment {}
