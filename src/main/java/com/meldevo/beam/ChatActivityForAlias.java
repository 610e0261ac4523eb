/*
 * Turns an SMS-style send intent into an in-app chat and then finishes. Data that is exactly
 * "smsto:" opens the contact picker, and a chat later starts with the first contact picked. Any
 * other data supplies a phone number, which becomes a SIP URI for an immediate chat with sms_body
 * as the prefilled message. The activity may start before the service is ready, so onCreate,
 * onStart and onServiceReady each try the pending action, and mode keeps the picker from opening
 * twice.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Set;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

public class ChatActivityForAlias extends OblafenActivity {

    /**
     * MODE_NORMAL means a chat is still to be started, MODE_CONTACT_PICKER that the picker is
     * still to be shown, and MODE_CHAT that the picker was launched and only its result is
     * awaited.
     */
    private int mode = MODE_NORMAL;
    private String phoneNumber;
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            
            Log.logIntent(intent);
            Log.log("ChatActivityForAlias: onCreate: data:" + intent.getData());

            final Bundle extras = intent.getExtras();
            if(extras!=null){
                Set<String> keys = extras.keySet();
                for(String key:keys) {
                    Log.log("ChatActivityForAlias: onCreate: extra key=", key, " value =", extras.get(key));
                }
            }
            
            message = intent.getStringExtra("sms_body");

            Log.log("ChatActivityForAlias: onCreate: dataString:" + intent.getDataString(), ", message=",  message);

            // Only the exact string "smsto:" selects the picker; with no data at all, getData()
            // below throws and the outer catch finishes the activity.
            if("smsto:".equals(intent.getDataString())) {
                mode = MODE_CONTACT_PICKER;
                if(isAppReady()) {
                    startContactPicker();
                }
            } else {
                mode = MODE_NORMAL;
                phoneNumber = intent.getData().getSchemeSpecificPart();
                
                Log.log("ChatActivityForAlias: onCreate: android.os.Build.BRAND =", Build.BRAND);
                // Without a number in the data, take it from the message body on some vendors
                if(TextUtils.isEmpty(phoneNumber)) {
                    try {
                        String body = intent.getExtras().getString("sms_body");
                        // For the first brand the body must split on a newline into exactly two
                        // parts, the second being the number, so "text\n12345" gives "12345"; for
                        // the second it must split on a space into two parts with the number
                        // first; any other shape leaves the number empty.
                        if(android.os.Build.BRAND.equalsIgnoreCase("samsung")){
                            String[] parts = body.split("\n");
                            if(parts != null && parts.length == 2)
                                phoneNumber = parts[1];
                        }else if(android.os.Build.BRAND.equalsIgnoreCase("lge")){
                            String[] parts = body.split(" ");
                            if(parts != null && parts.length == 2)
                                phoneNumber = parts[0];
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
                
                Log.log("ChatActivityForAlias: onCreate: phoneNumber:", phoneNumber);
                // If the service is not ready yet, mode stays MODE_NORMAL, so onStart or
                // onServiceReady starts the chat later.
                if(isAppReady()) {
                    startChat();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    private boolean isAppReady() {
        return BeamApp.isServiceReady();
    }

    @Override
    public void onStart() {
        super.onStart();
        
    	Log.logToSinks("ChatActivityForAlias: onStart: mode=", mode);
        
        if(isAppReady()) {
            if(mode == MODE_CONTACT_PICKER) {
                startContactPicker();
            } else if(mode != MODE_CHAT){
                startChat();
            }
        }
    }

    private void startContactPicker() {
        // Switching to MODE_CHAT before launching stops onStart and onServiceReady from opening
        // the picker again, or starting a chat, while the picker result is pending.
        mode = MODE_CHAT;
        final ContactPickerBuilder builder = new ContactPickerBuilder();
        builder.selectMode = 1;
        builder.newChatMode = 1;
        builder.forceTitle = 4;
        // The picker filter value changes with the showSmsContacts config setting.
        if(BeamApp.getConfig().showSmsContacts)
            builder.filter = 6;
        else
            builder.filter = 4;

        ContactPickerActivity.start(this, builder);
    }

    private void startChat() {
        // Turns the number into a SIP URI and loads its capabilities; the finally block ends the
        // activity whether the chat or the dialog opened or an exception was only printed.
        try {
            final String uri = ContactHelper.toSipUri(phoneNumber);
            Log.log("ChatActivityForAlias: phoneNumber=" + phoneNumber, ", uri=", uri);
            final Uri parsedUri = new Uri(uri);
            ContactHelper.loadCapsIfNeeded(parsedUri);

            final Intent intent = ChatActivity.buildSendIntent(this, parsedUri, -1, message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // A URI without HAS_RCSE opens a dialog with the number instead of the chat.
            if (parsedUri.hasFlag(Buddy.HAS_RCSE)) {
                startActivity(intent);
            } else {
                final int mode = 4;
                BeamDialogActivity.startDialog(this, mode, parsedUri.getNumber(), UiCommons.getMccPrefix(parsedUri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }

    }

    @Override
    public void onServiceReady() {
        // Same dispatch as onStart, for when the service becomes ready after the activity was
        // started.
        Log.logToSinks("ChatActivityForAlias: onServiceReady");
        if(mode == MODE_CONTACT_PICKER) {
            startContactPicker();
        } else if(mode != MODE_CHAT) {
            startChat();
        }
    }

    @Override
    public void onServiceFailed(int reason, String cause) {
        // A service failure is handed to the UI handler as an AliasFinishTask.
        uiHandler.post(new AliasFinishTask(this));
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.TRANSPARENT;
    }

    @Override
    public boolean canStartBeforeReady() {
        // Returning true lets the activity be created before the service is ready, which is why
        // readiness is checked in three places.
        return true;
    }

    /** mode change: normal mode for start chat; chat mode for return from contact picker - need to finish. */
    private static final int MODE_CHAT = 2;
    private static final int MODE_CONTACT_PICKER = 1;
    private static final int MODE_NORMAL = 0;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1 with RESULT_OK is used, and only the first picked URI; finish runs
        // in every case, including cancel or an empty pick.
        try {
            if (1 == requestCode && resultCode == RESULT_OK) {
                final ArrayList<Uri> contactUris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                if (contactUris != null && contactUris.size() >= 1) {
                    final Uri selectedUri = contactUris.get(0);
                    Log.logToSinks("ChatActivityForAlias: onActivityResult: start chat with ", selectedUri, ", message=", message);
                    final Intent intent = ChatActivity.buildSendIntent(this, selectedUri, -1, message);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                }
            }
        } finally {
            finish();
        }
    }

}
