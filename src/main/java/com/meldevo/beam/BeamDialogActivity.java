/*
 * Shows one short-lived dialog activity, chosen by an integer action code in its launch intent: a
 * group chat invitation (1), provisioning device requests (2 and 3), an SMS invitation (4), a call
 * subject dialog (5) and a notice (6). Callers either start it at once with startDialog or
 * schedule it with postNotification, and both build the intent through createIntent. onCreate
 * reads the extras, onStart builds and shows currentDialog for the action, and onPause dismisses
 * that dialog and finishes. For action 1 no dialog is built here; the activity listens for IM
 * session events between onStart and onStop, posts a SessionCheckTask, and posts a
 * DismissDialogTask when the matching group session ends.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;
import oblafen.im.ImSessionListener;
import oblafen.im.InstantMessageService;
import oblafen.provisioning.ProvisioningDevice;

public class BeamDialogActivity extends OblafenActivity implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, ImSessionListener {
	public static final String TAG = "BeamDialogActivity";

    /**
     * Holds the EXTRA_STR_INFO value, which means a different thing per action: a session id for
     * action 1, the sender URI for action 4, and a value passed as is to the subject dialog for
     * action 5.
     */
    private String sessionInfo;
    private String additionalInfo;

    /**
     * Action code for the notice dialog built by createNoticeDialog; actions 1 to 5 are compared
     * as plain literals in onStart.
     */
    public static final int REG_INFO = 6;

    /**
     * Read once in onCreate; -1 means the EXTRA_ACTION extra was missing, and creation then fails.
     */
    private int action;
    /**
     * Set only by onStart and stays null for action 1 or when the activity finishes early, so
     * onPause does not finish in those cases.
     */
    private AlertDialog currentDialog;
    AlertDialog dialog;
    
    /**
     * Schedules the launch through an ActivityTracker alarm instead of starting it now;
     * FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_UPDATE_CURRENT replaces the extras
     * of a pending one with the same request code, -1.
     */
    public static void postNotification(Context context, boolean isActivated, int action, String sessionModelID) {
        Intent notificationIntent = createIntent(context, isActivated, action, sessionModelID);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, -1, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityTracker.scheduleAlarm(context, resultPendingIntent);
    }
    
    /**
     * Starts the activity at once with isActivated false, so no FLAG_ACTIVITY_NEW_TASK is added
     * and the context must be able to start activities without it; the extra text is stored under
     * EXTRA_STR_INFO_ADDITINAL, which onCreate reads into additionalInfo.
     */
    public static void startDialog(Context context, final int action, String sessionModelID, String additinoalInfo) {
        Intent intent = createIntent(context, false, action, sessionModelID);
        intent.putExtra("EXTRA_STR_INFO_ADDITINAL", additinoalInfo);
		context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY is always set, so the dialog activity leaves no back stack entry;
     * only activated launches also get the three task flags, which open it in a separate task that
     * is hidden from recents.
     */
    public static Intent createIntent(Context context, boolean isActivated, int action, String sessionModelID) {
    	final Intent intent = new Intent(context, BeamDialogActivity.class);
        intent.putExtra("EXTRA_ACTION", action);
        intent.putExtra("EXTRA_STR_INFO", sessionModelID);
        if (isActivated) {
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        	intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    @Override
    public void onCreate(Bundle state) {
    	Log.log("BeamDialogActivity: onCreate");
        super.onCreate(state);
        setContentView(com.technologyservices.cme.R.layout.transprant_activity);
        
        Intent intent = getIntent();
        action = intent.getIntExtra("EXTRA_ACTION", -1);
        sessionInfo = intent.getStringExtra("EXTRA_STR_INFO");
        additionalInfo = intent.getStringExtra("EXTRA_STR_INFO_ADDITINAL");


		Log.log("BeamDialogActivity : oncreate action : ", action);
		Log.log("BeamDialogActivity : oncreate intentSessionId : ", sessionInfo);
		Log.log("BeamDialogActivity : oncreate additionalInfo : ", additionalInfo);
        // A missing EXTRA_ACTION gives the default -1, and creation fails with an exception rather
        // than showing an empty activity.
        if (action == -1) {
            throw new IllegalArgumentException("Action unspecifed");
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Action 1 is a group chat invitation; the others show the matching dialog.
        if (action == 1) {
        	Log.log("BeamDialogActivity: onStart lisener added : ");
        	// This registration is undone in onStop under the same action test, so session
        	// callbacks arrive only while the activity is started.
        	OblafenController.getInstance().getListener().addListener(this);
        	Log.log("BeamDialogActivity: ACTION_GROUP_CHAT_INVITAION");
            scheduleSessionCheck();
        } else if (action == 2) {
            currentDialog = BeamDialog.buildProvisioningDeviceDialog(this,
                    OblafenController.getInstance().getProvisioning().getProvisioningRequest());
            // Cancelling the dialog reaches onCancel, which finishes the activity.
            currentDialog.setOnCancelListener(this);
            currentDialog.show();
        } else if (action == 3) {
            // Action 3 uses the same builder as action 2, but it finishes when there is no pending
            // request and uses the tracker's current activity as the dialog context.
            ProvisioningDevice provisioningDevice = OblafenController.getInstance().getProvisioning().getProvisioningRequest();
            if (provisioningDevice == null){
                finish();
            } else {
                currentDialog = BeamDialog.buildProvisioningDeviceDialog(ActivityTracker.getCurrentActivity(),
                        provisioningDevice);
                currentDialog.setOnCancelListener(this);
                currentDialog.show();
            }
        } else if (action == 4) {
            
            String uri = OblafenController.getInstance().getLocalUserUri();
            Uri from = new Uri(uri);
            Uri sender = new Uri(sessionInfo); 
            // The stored display name is used first; when it is empty, the formatted user part of
            // the local URI is shown instead, and sessionInfo is parsed as the sender's URI.
            String localName = PreferencesController.getPreference(this, "USER_PREF_DISPLAY_NAME", ""); //local name
            currentDialog = BeamDialog.buildSmsInvitationDialog(this,
                    TextUtils.isEmpty(localName) ? PhoneFormatter.format(from.getUser()) : localName,
                    PhoneFormatter.format(sender.getUser()), additionalInfo);
            currentDialog.setOnCancelListener(this);
            currentDialog.show();
       
        } else if (5 == action) {
        	try {
				// Long.getLong looks up a system property named by additionalInfo and falls back
				// to -1; the dialog is built only when the result is negative, otherwise the
				// activity finishes, and any exception from the lookup or the builder also
				// finishes it.
				if(Long.getLong(additionalInfo, -1) < 0)
				{
				    currentDialog = BeamDialog.buildComposePsCallSubjectDialog(this,
				            ContactHelper.getContactByUid(getContentResolver(), additionalInfo),
				            sessionInfo);
				    currentDialog.setOnCancelListener(this);
				    currentDialog.show();
				} else {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}      
		} else if (REG_INFO == action) {
			try {
				// The notice dialog gets no cancel listener, so cancelling it does not finish the
				// activity through onCancel.
				currentDialog = BeamDialog.createNoticeDialog(this);
				currentDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Only a built dialog leads to finishing, which ties the activity's life to its dialog so
    	// that leaving the screen does not bring it back.
    	if (currentDialog != null) {
            currentDialog.dismiss();
            finish();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (action == 1) {
        	Log.log("BeamDialogActivity: onStart lisener removed : ");
        	OblafenController.getInstance().getListener().removeListener(this);
        }        
    }
    

    /**
     * Reads EXTRA_STR_INFO straight from the launch intent; with no session id there is nothing to
     * watch, so the activity ends, otherwise the check runs later through uiHandler.
     */
    private void scheduleSessionCheck() {
        String session = getIntent().getStringExtra("EXTRA_STR_INFO");
        Log.log("BeamDialogActivity: session: ", session);
        if (session == null) {
            // something went wrong
            finish();
        } else {
            uiHandler.post(new SessionCheckTask(this, session));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.log("BeamDialogActivity : onResume isfinishing : ", isFinishing());
        // After finish() in onPause, isFinishing() returns true, so a dialog that was already
        // dismissed is not shown again.
        if (currentDialog != null && !isFinishing()) {
            currentDialog.show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    
    // DialogInterface.OnClickListener
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    // ImSessionListener
    @Override
    public void onIncomingChatSession(String sessionID, boolean isGroup) {
    }

    @Override
    public void onInstantMessageFailed(String messageUID, String sessionID, int cause, String reason) {
    }

    @Override
    public void onInstantMessageReceived(String sessionID, boolean isGroup, String sender, String messageUID,
              byte[] content, String type) {
    }

    @Override
    public void onInstantMessageSuccessful(String sessionID, String messageUID) {
    }

    @Override
    public void onParticipantsUpdate(String sessionID, IMParticipant[] participants) {
    }

    @Override
    public void onSessionStateChanged(String sessionID, boolean mgc , int newState) {
    	 Log.log("BeamDialogActivity: onSessionStateChanged session id : ", sessionID, " isgroupChat ", mgc, " newstate: ", newState);
    	 
    	 // Acts only on a group session whose id matches the one this activity was launched for,
    	 // and only in action 1.
    	 if (mgc &&
    			 action == 1 && 
    			 sessionID != null && sessionID.equals(sessionInfo)) {
    		 try {
    			// The state checked below comes from the service's session object, not from
    			// newState.
    			InstantMessageService im = (InstantMessageService) OblafenController.getInstance().getService2("im");
    			IMSession session =  im.getSessionWithId(sessionID);
    			if (session == null || session.getState() == 10) {
    				// The session is gone or in state 10: close the dialog.
    	            uiHandler.post(new DismissDialogTask(this));
    			}
			} catch (OblafenException e) {
				e.printStackTrace();
			}
    	 }
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.log("BeamDialogActivity : onCancel called ");
		// Makes sure finish is called only once, even when the cancel arrives after the activity
		// has already started finishing.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
