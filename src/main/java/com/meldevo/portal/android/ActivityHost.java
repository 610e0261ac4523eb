package com.meldevo.portal.android;

import android.content.Context;

/**
 * What a screen offers the controllers: lifecycle state, a Context, and hooks to finish, refresh,
 * report errors or say it is busy.
 */
public interface ActivityHost {
    void finishImmediately();
    boolean isResumed();
    Context getContext();
    int getLayoutId();
    boolean isLoading();
    void onReady();
    void onRefresh();
    void showError(final int errorCode, final String message);
    boolean isBusy();
}
