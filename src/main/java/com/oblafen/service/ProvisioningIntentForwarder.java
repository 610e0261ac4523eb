/*
 * Broadcasts provisioning events through the shared IntentNotificationHandler. All of them use one
 * INCOMING_PROVISION action and are told apart by the action extra: found, result or new_request.
 * Results carry complete or failed, and failures also carry the numeric reason. Cancellations and
 * SMS provisioning step changes produce no broadcast.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;

/**
 *
 * Forwards broadcast about autoprovisioning events
 */
class ProvisioningIntentForwarder implements ProvisioningListener {
	final IntentNotificationHandler service;

	ProvisioningIntentForwarder(IntentNotificationHandler service) {
		this.service = service;
	}

	@Override
	public void onDeviceFound() {
		Intent notiIntent = service.newReceiverIntent();
		notiIntent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		notiIntent.putExtra("action", "found");
		service.broadcastIntent(notiIntent);
	}

	@Override
	public void onProvisioningComplete() {
		Intent notiIntent = service.newReceiverIntent();
		notiIntent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		notiIntent.putExtra("action", "result");
		// Both completion and failure use action "result", so receivers must read the result extra
		// to tell them apart.
		notiIntent.putExtra("result", "complete");
		service.broadcastIntent(notiIntent);
	}

	@Override
	public void onProvisioningFailed(int reason) {
		Intent notiIntent = service.newReceiverIntent();
		notiIntent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		notiIntent.putExtra("action", "result");
		notiIntent.putExtra("result", "failed");
		notiIntent.putExtra("reason", reason);
		service.broadcastIntent(notiIntent);
	}

	@Override
	public void onProvisioningRequestReceived(ProvisioningDevice mProvDevice) {
		// The device is read only for logging, so it must be non-null; none of its details go into
		// the broadcast.
		Log.log("IntentNotificationHandler", " onProvisioningRequestReceived : ", mProvDevice.getDisplayName());
		Intent notiIntent = service.newReceiverIntent();
		notiIntent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		notiIntent.putExtra("action", "new_request");
		service.broadcastIntent(notiIntent);
	}

	@Override
	public void onProvisioningRequestCanceled(ProvisioningDevice provDevice) {

	}

    @Override
    public void onSMSProvisioningStepChanged(int reason) {

    }
}
