/*
 * Outcome callback for contact actions: success, failure or user cancel.
 */
package com.meldevo.portal.controllers;

public interface ContactActionCallback {
    void onSuccess();

    void onFailure();

    void onCancel();
}
