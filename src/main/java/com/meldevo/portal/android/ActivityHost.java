/*
 * Declares the callbacks and queries a screen offers to the rest of the app. Every member except
 * getContext has a no-op or fixed default, so an implementer overrides only what it needs. Service
 * problems pass down a chain: onServiceFailed calls onServiceError, which calls showError.
 * Overriding a lower step therefore changes what the steps above it end up doing.
 */
package com.meldevo.portal.android;

import android.content.Context;

import com.meldevo.beam.views.ThemeWrapper.WindowType;

public interface ActivityHost {
    default void finishImmediately() {}
    default boolean isActivityResumed() { return false; }
    Context getContext();
    default int getLayoutId() { return 0; }
    default boolean isLoading() { return false; }
    default void onReady() {}
    default void onRefresh() {}
    default void showError(final int errorCode, final String message) {}
    default boolean isBusy() { return false; }
    default void onServiceReady() {}
    default boolean canInitService() { return true; }
    default boolean canStartBeforeReady() { return false; }
    default boolean isPopupActivity() { return false; }
    default boolean isTransparentActivity() { return false; }
    default boolean isTranslucent() { return false; }
    default void onServiceFailed(final int errorCode, final String message) { onServiceError(errorCode, message); }
    default void onServiceError(final int errorCode, final String message) { showError(errorCode, message); }
    default void onPhoneCallTerminated() {}
    default WindowType getWindowType() { return WindowType.GENERIC; }
    default int getHostType() { return 0; }
    /**
     * Defaults to the host type, so overriding getHostType alone changes both values.
     */
    default int getActivityType() { return getHostType(); }
    default boolean isBlocking() { return false; }
    default void onHostNotify() {}
    default void onEvent(int eventType, String data) {}
    default boolean supportsSoftKeys() { return false; }
}
