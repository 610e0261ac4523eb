/*
 * Builds and launches Android share intents for invitations and map locations. The invitation
 * methods put the invitation text into an ACTION_SEND intent, along with any email address and
 * phone number found in the contacts' vCards. They open that intent through createAppChooser,
 * which lists every other app handling the same action and type, sorted by label. Inviting more
 * than one contact opens an SMS compose screen addressed to all collected numbers instead.
 * getMapIntent turns a location history entry into a maps web search intent, falling back to the
 * app's own location screen.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.Tracing.invitations;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oblafen.Uri;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

public class ShareHelper {

	public static void sendInvitation(Context ctx, String selectedServiceName) {

		// Start Activity for address selection
		String invitationText = invitations.buildInvitationText(ctx, selectedServiceName);
		Intent launchIntent = new Intent();
		launchIntent.setAction(Intent.ACTION_SEND);
		launchIntent.putExtra(Intent.EXTRA_TEXT, invitationText);
		launchIntent.putExtra("EXTRA_IS_INVITE", true);
		launchIntent.setType("text/plain");

		ctx.startActivity(createAppChooser(launchIntent, ctx, ctx.getResources().getText(R.string.beam_dialog_send_invitation_title).toString()));
	}


	public static void sendInvitationToContact(Context context, String selectedServiceName, Contact contact) {

		VCard vCardContact = ContactHelper.getVCardForContact(context.getContentResolver(), contact);

		String contactPhoneNumber = "";
		String contactEmail = "";
		if(vCardContact != null) {
			//get best phone number
			VCardField bestPhoneNumberfield = vCardContact.findFieldOfType("TEL", 4);
			if(bestPhoneNumberfield != null) {
				contactPhoneNumber = bestPhoneNumberfield.value;
			} else {
				VCardField firstPhoneNumberField = vCardContact.findField("TEL");
				if(firstPhoneNumberField != null) {
					contactPhoneNumber = firstPhoneNumberField.value;
				}
			}

			VCardField contactEmailField  = vCardContact.findField("EMAIL");
			if(contactEmailField != null) {
				contactEmail = contactEmailField.value;
			}

		}
		



		// Start Activity for address selection
		String invitationText = invitations.buildInvitationText(context, selectedServiceName);
		Intent launchIntent = new Intent();
		launchIntent.setAction(Intent.ACTION_SEND);
		// With no email found, this is a one-element array holding an empty string.
		launchIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactEmail});
		launchIntent.putExtra(Intent.EXTRA_TEXT, invitationText);
		launchIntent.putExtra("EXTRA_IS_INVITE", true);
		launchIntent.putExtra("address", contactPhoneNumber);
		launchIntent.setType("text/plain");
		context.startActivity(createAppChooser(launchIntent, context, context.getResources().getText(R.string.beam_dialog_send_invitation_title).toString()));
	}
	
	public static void sendInvitationToContacts(Context context, String selectedServiceName, List<Uri> selectedUris) {
		
		ArrayList<VCard> selectedVCards = new ArrayList<VCard>();

		for (Uri snUri : selectedUris) {
			VCard vc = ContactHelper.buildVCardForContact(context.getContentResolver(), snUri.contactId);
			// Contacts whose vCard is null or empty are skipped, so they do not count toward the
			// multiple-contact check below.
			if (vc != null && !vc.isEmpty()) {
				selectedVCards.add(vc);
			}
		}
		
		ArrayList<String> tempPhoneNumbers = new ArrayList<String>();
		ArrayList<String> tempEmails = new ArrayList<String>();

		for (VCard vc : selectedVCards) {
			if (vc != null) {
				//get best phone number
				VCardField bestPhoneNumberfield = vc.findFieldOfType("TEL", 4);
				if (bestPhoneNumberfield != null) {
					tempPhoneNumbers.add(bestPhoneNumberfield.value);
				} else {
					VCardField firstPhoneNumberField = vc.findField("TEL");
					if(firstPhoneNumberField != null) {
						tempPhoneNumbers.add(firstPhoneNumberField.value);
					}
				}
				//get email
				VCardField emailField = vc.findField("EMAIL");
				if(emailField!= null){
					tempEmails.add(emailField.value);
				}
			} 
		}
		
		String invitationText = invitations.buildInvitationText(context, selectedServiceName);
		String[] contactPhoneNumbers = tempPhoneNumbers.toArray(new String[tempPhoneNumbers.size()]);
		String[] contactEmails = tempEmails.toArray(new String[tempEmails.size()]);
		
		Intent i = new Intent();
		// Branches on how many contacts gave a usable vCard, not on how many URIs were passed.
		// E.g. three URIs with only one usable vCard take the chooser path.
		if (selectedVCards.size() > 1) {
			//send sms to all Contacts
			//add all phone Numbers to recipient list
			String smsAdresses = "";
			// Joins the numbers with ";", e.g. 111 and 222 give "111;222". Contacts without a
			// phone number are simply absent.
			for (int x =0; x< contactPhoneNumbers.length;x++) {
				if (x == contactPhoneNumbers.length - 1) {
					//if it is the last phone number, dont add ";"
					smsAdresses += contactPhoneNumbers[x];
				} else {
					smsAdresses += contactPhoneNumbers[x] + ";";
				}
			}

			// When no selected contact had a number, nothing is launched at all.
			if (!TextUtils.isEmpty(smsAdresses)) {
				//send sms
				Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:"+smsAdresses));
				smsIntent.putExtra("sms_body", invitationText);
				context.startActivity(smsIntent);
			}

		} else {
			//Start default  Activity for address selection
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT, invitationText);
			i.putExtra(Intent.EXTRA_EMAIL, contactEmails);
			i.putExtra("EXTRA_IS_INVITE", true);
			// Only the first number is passed on. With zero vCards the email array is empty and no
			// address extra is set.
			if (contactPhoneNumbers.length > 0) {
				i.putExtra("address", contactPhoneNumbers[0]);
			}
			i.setType("text/plain");
			context.startActivity(createAppChooser( i, context, context.getResources().getText(R.string.beam_dialog_send_invitation_title).toString()));
		}
	}
	
	private static Intent createAppChooser(Intent targetIntent, Context ctx, String title) {
		final List<Intent> intents = new ArrayList<Intent>();
		List<HashMap<String, String>> listApps = new ArrayList<HashMap<String, String>>();

		Intent filterIntent = new Intent(targetIntent.getAction());
		filterIntent.setType(targetIntent.getType());

		// Activities are matched on the target's action and MIME type only, so the target's extras
		// do not affect which apps are listed.
		List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(filterIntent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				if (resolveInfo.activityInfo != null && 									//exclude own app
					!ctx.getPackageName().equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("packageName", resolveInfo.activityInfo.packageName);
					map.put("className", resolveInfo.activityInfo.name);
					map.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(ctx.getPackageManager())));
					listApps.add(map);
				}
			}

			if (!listApps.isEmpty()) {
				Collections.sort(listApps, new AppNameComparator());
				for (HashMap<String, String> map : listApps) {
					// Each app gets its own clone, so setting the package and class on one intent
					// leaves the others and the original target unchanged.
					final Intent cIntent = (Intent) targetIntent.clone();
					cIntent.setPackage(map.get("packageName"));
					cIntent.setClassName(map.get("packageName"), map.get("className"));
					intents.add(cIntent);
				}

				// the last app becomes the chooser target, the others are offered as initial intents
				Intent result = Intent.createChooser(intents.remove(intents.size() - 1), title);
				// The remaining per-app intents are placed at the front of the chooser's list of
				// choices.
				result.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
				return result;
			}
		}

		// Used when no other app handles the action and type: a plain system chooser over the
		// original intent.
		return Intent.createChooser(targetIntent, title);
	}


	public static Intent getMapIntent(Context context, HistoryEntry entry) {

		Log.log("IntentSenderHelper getMapIntent");

		LocationShareInfo li = LocationShareInfo.fromHistoryEntry(entry);
		// Coordinates are concatenated as they are, e.g. lat 52.52 and lng 13.405 give
		// query=52.52,13.405.
		String uriString = "https://www.google.com/maps/search/?api=1&query=" + li.lat + "," + li.lng;
		android.net.Uri gmmIntentUri = android.net.Uri.parse(uriString);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.putExtra("EXTRA_FROM_APP", true);
		// Wrap history entry in a bundle
		Bundle bundle = new Bundle();
		// The entry is nested in a Bundle stored under the same key, so a receiver reads that
		// extra as a Bundle and takes the entry out of it.
		bundle.putParcelable("EXTRA_HISTORY_ENTRY", entry);
		mapIntent.putExtra("EXTRA_HISTORY_ENTRY", bundle);
		// put action into extra as well
		mapIntent.putExtra("EXTRA_ACTION", 1);

		// The maps intent is used only when isGoogleServicesCacheBugged returns false and some
		// activity resolves the URL. Otherwise the app's own location screen intent is built.
		boolean useGoogleMaps = (!BeamApp.isGoogleServicesCacheBugged(context, true) && (mapIntent.resolveActivity(context.getPackageManager()) != null));

		return useGoogleMaps ? mapIntent : MyLocationActivity.buildViewLocationIntent(context, entry);

	}

	public static void sendMap(Context context, HistoryEntry entry) {
		Log.log("IntentSenderHelper sendMap");
		context.startActivity(getMapIntent(context, entry));
	}
}
