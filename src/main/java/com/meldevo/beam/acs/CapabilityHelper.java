/*
 * Decides which communication actions the UI can offer for one or more contact uris, combining the
 * stack configuration from BeamApp, the local user's service capabilities from OblafenController,
 * and each uri's hasService flags. Instance methods work on the uri list given to the constructor
 * and answer location push and pull questions. The static per-uri methods (getVoiceCap,
 * getVideoCap, getChatCap, getFileCap, getInvitationCap) each return a CapabilityAction or null.
 * Their plural counterparts fold those per-uri results over a list into one action. A null result
 * means there is no action of that kind.
 */
package com.meldevo.beam.acs;

import android.content.Context;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.AppPreferences;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.telephony.WiFiCallingDialingRules;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;

public class CapabilityHelper {
    private static String TAG = "CapabilityHelper";
    /**
     * Fetched once at construction and read by the location checks; unlike the static methods,
     * these do not test it for null.
     */
    private final StackConfig stackConfig;
    /**
     * Stored as the caller's own list, not a copy, so later changes the caller makes to it are
     * seen here.
     */
    private final ArrayList<Uri> uris;

    public CapabilityHelper(ArrayList<Uri> uris) {
        this.uris = uris;
        stackConfig = BeamApp.getOblafenConfig();
    }

    /**
     * Pushes to each uri only while the controller is connecting or connected, and does nothing
     * otherwise; it does not look at the location-share config or at any capability flag.
     */
    public void pushLocationToAll() {
        if (OblafenController.isConnectingOrConnected()) {
            for (Uri uri : uris) {
                ContactHelper.pushLocation(uri);
            }
        }
    }

    /**
     * Needs all four at once: pull enabled in config, connected, local HAS_GEO_PULL_ST and
     * every uri having HAS_GEO_PULL_ST. An empty uri list passes the loop and returns true.
     */
    public boolean allLocationPullCapable() {
        if (!stackConfig.locationPullEnabled) {
            return false;
        }
        if (!OblafenController.isConnected()) {
            return false;
        }
        // The local capability is tested before the loop, so no uri is inspected when the user
        // cannot pull.
        if (!isMyselfCapable(Buddy.HAS_GEO_PULL_ST)) {
            return false;
        }
        for (Uri uri : uris) {
            if (!uri.hasService(Buddy.HAS_GEO_PULL_ST)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same checks as allLocationPullCapable but with location share and HAS_GEO_PUSH; an empty
     * uri list also yields true.
     */
    public boolean hasLocationPush() {
        Log.log("CapabilityHelper: hasLocationPush: ");
        if (!stackConfig.locationShareEnabled) {
            return false;
        }
        Log.log("CapabilityHelper: hasLocationPush: stackConfig.isLocationShareEnabled =", stackConfig.locationShareEnabled);
        if (!OblafenController.isConnected()) {
            return false;
        }
        Log.log("CapabilityHelper: hasLocationPush: isMyselfCapable(Buddy.HAS_GEO_PUSH) =", isMyselfCapable(Buddy.HAS_GEO_PUSH));
        if (!isMyselfCapable(Buddy.HAS_GEO_PUSH)) {
            return false;
        }
        for (Uri uri : uris) {
            Log.log("CapabilityHelper: hasLocationPush: uri.hasService(Buddy.HAS_GEO_PUSH) =",
                    uri.hasService(Buddy.HAS_GEO_PUSH));
            if (!uri.hasService(Buddy.HAS_GEO_PUSH)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same gates as allLocationPullCapable, but instead of requiring every uri it returns
     * the subset with HAS_GEO_PULL_ST, in list order. Any failed gate gives an empty list, never
     * null.
     */
    public List<Uri> getLocationPullCapableUris() {
        Log.log(TAG, " getLocationPullCapableUris");
        List<Uri> capableUris = new ArrayList<Uri>();
        if (stackConfig.locationPullEnabled && OblafenController.isConnected()) {
            if (isMyselfCapable(Buddy.HAS_GEO_PULL_ST)) {
                for (Uri uri : uris) {
                    if (uri.hasService(Buddy.HAS_GEO_PULL_ST)) {
                        Log.log(TAG, " getLocationPullCapableUris: capableUri=", uri);
                        capableUris.add(uri);
                    }
                }
            }
        }
        return capableUris;
    }

    /**
     * Asks the controller whether the local user has the given capability flag or flags.
     */
    private boolean isMyselfCapable(int cap) {
        return OblafenController.getInstance().hasServiceCap(cap);
    }

    // /////Voice API
    public static CapabilityAction getVoiceCaps(Context context, List<Uri> uriList) {
        // Keeps the richest voice action seen so far, in the order CS or CS_DISABLE, then
        // CS_ENRICHED, IMS, IMS_ENRICHED, WIFI and WIFI_ENRICHED. For example [IMS, CS] stays IMS,
        // while [CS, IMS, WIFI] ends as WIFI.
        CapabilityAction finalVoiceCap = null;
        for (Uri remoteUri : uriList) {
            CapabilityAction currVoiceCap = CapabilityHelper.getVoiceCap(context, remoteUri);

            // While no result is held, the current value is taken as it is; a null from
            // getVoiceCap leaves the result empty, and the next uri seeds it.
            if (finalVoiceCap == null) {
                finalVoiceCap = currVoiceCap;
                continue;
            }

            // the result is upgraded whenever the current uri allows a richer call type
            if (finalVoiceCap == CapabilityAction.ACTION_CALL_CS) {
                // CS and CS_DISABLE give way to whatever the current uri yields, even null. For
                // example [CS, null, IMS] ends as IMS, because the null re-seeds on the next pass.
                finalVoiceCap = currVoiceCap;
            } else if (finalVoiceCap == CapabilityAction.ACTION_CALL_CS_DISABLE) {
                finalVoiceCap = currVoiceCap;
            } else if (finalVoiceCap == CapabilityAction.ACTION_CALL_CS_ENRICHED) {
                // CS_ENRICHED gives way only to IMS or Wi-Fi results; a later CS, CS_DISABLE or
                // null leaves it unchanged.
                if (currVoiceCap == CapabilityAction.ACTION_CALL_IMS ||
                        currVoiceCap == CapabilityAction.ACTION_CALL_IMS_ENRICHED ||
                        currVoiceCap == CapabilityAction.ACTION_CALL_WIFI ||
                        currVoiceCap == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                    finalVoiceCap = currVoiceCap;
                }
            } else if (finalVoiceCap == CapabilityAction.ACTION_CALL_IMS) {
                if (currVoiceCap == CapabilityAction.ACTION_CALL_IMS_ENRICHED ||
                        currVoiceCap == CapabilityAction.ACTION_CALL_WIFI ||
                        currVoiceCap == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                    finalVoiceCap = currVoiceCap;
                }
            } else if (finalVoiceCap == CapabilityAction.ACTION_CALL_IMS_ENRICHED) {
                if (currVoiceCap == CapabilityAction.ACTION_CALL_WIFI ||
                        currVoiceCap == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                    finalVoiceCap = currVoiceCap;
                }
            } else if (finalVoiceCap == CapabilityAction.ACTION_CALL_WIFI) {
                if (currVoiceCap == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                    finalVoiceCap = currVoiceCap;
                }
            } else if (finalVoiceCap == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                // WIFI_ENRICHED is the top of the order, so nothing later replaces it, although
                // the loop still calls getVoiceCap for the remaining uris.
                continue;
            }
        }

        // Null for an empty list, or when a CS result was followed by a null from the last uri.
        return finalVoiceCap;
    }

    /**
     * Returns null when the config is missing or an exception is caught. Wi-Fi calling takes
     * precedence over the HD voice branches; the voice mask is tested locally and on the remote uri.
     */
    public static CapabilityAction getVoiceCap(Context context, Uri remoteUri) {
        CapabilityAction voiceCap = null;
        try {
            StackConfig stackConfig = BeamApp.getOblafenConfig();
            if (stackConfig != null) {
                // This local voice flag feeds only the HD voice branches below, not the Wi-Fi
                // branch.
                boolean isMySelfHasVoice = OblafenController.getInstance().hasServiceCap(Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE);
                String phoneNumber = remoteUri.getPhoneNumber();
                WiFiCallingDialingRules wifiCallingDialingRules = WiFiCallingDialingRules.getInstance(stackConfig);
                // The dialing rules are evaluated per phone number; a CS-restricted or emergency
                // number rules out Wi-Fi in the first branch.
                boolean isRestrictedToCS = wifiCallingDialingRules.isPhoneNumberRestrictedToCS(phoneNumber);
                boolean isEmergencyNumber = wifiCallingDialingRules.isEmergencyPhoneNumber(phoneNumber);
                boolean isMakeWifiCall = wifiCallingDialingRules.isMakeWifiCall();
                Log.log(TAG, " getVoiceCap: remoteUri=", remoteUri, " isRestrictedToCS=", isRestrictedToCS, " isEmergencyNumber=", isEmergencyNumber, " isMakeWifiCall=", isMakeWifiCall, " isMakeWifiCall=", isMakeWifiCall);
                // Once Wi-Fi calling is enabled, the result is WIFI or CS, never IMS. For example,
                // an emergency number gets CS here even when the remote has voice capabilities.
                if (stackConfig.wifiCallingEnabled) {
                    // voiceCallIgnoreCaps replaces the remote voice check, and the local voice
                    // flag is not consulted on this path at all.
                    if (isMakeWifiCall
                            && !isRestrictedToCS
                            && !isEmergencyNumber
                            && (remoteUri.hasService(Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE) || stackConfig.voiceCallIgnoreCaps)) {
                        voiceCap = CapabilityAction.ACTION_CALL_WIFI;
                    } else {
                        voiceCap = CapabilityAction.ACTION_CALL_CS;
                    }
                    Log.log(TAG, " getVoiceCap: Case1 remoteUri=", remoteUri, " voiceCap=", voiceCap);
                } else if (UiCommons.isHdVoiceCallEnabled() && isMySelfHasVoice && (remoteUri.hasService(Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE) || stackConfig.voiceCallIgnoreCaps)) {
                    voiceCap = CapabilityAction.ACTION_CALL_IMS;
                    Log.log(TAG, " getVoiceCap: Case2 remoteUri=", remoteUri, " voiceCap=", voiceCap);
                } else if (UiCommons.isHdVoiceCallEnabled() && isMySelfHasVoice && BeamApp.isBeammetoVolte() && (remoteUri.hasService(Buddy.HAS_VOLTE) || stackConfig.voiceCallIgnoreCaps)) {
                    // Case 3 also gives IMS, but it accepts a remote that has only HAS_VOLTE, and
                    // only when isBeammetoVolte is true.
                    voiceCap = CapabilityAction.ACTION_CALL_IMS;
                    Log.log(TAG, " getVoiceCap: Case3 remoteUri=", remoteUri, " voiceCap=", voiceCap);
                } else {
                    // Case 4 falls back to CS when HD voice is off, the local user lacks voice, or
                    // the remote has none of the tested flags (and caps are not ignored).
                    voiceCap = CapabilityAction.ACTION_CALL_CS;
                    Log.log(TAG, " getVoiceCap: Case4 remoteUri=", remoteUri, " voiceCap=", voiceCap);
                }
            }

            // Runs after every branch, so a CS result from either the Wi-Fi or the HD path becomes
            // CS_DISABLE when CS calls are off. With a null config, voiceCap is null, so the first
            // operand is false and stackConfig is never dereferenced.
            if (voiceCap == CapabilityAction.ACTION_CALL_CS && !stackConfig.csCallEnabled) {
                voiceCap = CapabilityAction.ACTION_CALL_CS_DISABLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String voiceCapName = (voiceCap != null) ? voiceCap.name() : "null";
        Log.log(TAG, " getVoiceCap: remoteUri=", remoteUri, " voiceCap=", voiceCapName);
        return voiceCap;
    }

    // ////Video API
    public static CapabilityAction getVideoCaps(List<Uri> uriList) {
        // Stops at the first VIDEO_CALL; otherwise the last non-null result wins, and from
        // getVideoCap that can only be VIDEO_CALL_DISABLED. For example [null, DISABLED,
        // VIDEO_CALL, x] gives VIDEO_CALL without evaluating x, and an empty list gives null.
        CapabilityAction finalVideoCap = null;
        for (Uri remoteUri : uriList) {
            CapabilityAction currVideoCap = CapabilityHelper.getVideoCap(remoteUri);
            if (currVideoCap == null) {
                continue;
            }

            if (currVideoCap == CapabilityAction.ACTION_VIDEO_CALL) {
                finalVideoCap = currVideoCap;
                break;
            } else {
                finalVideoCap = currVideoCap;
            }
        }

        return finalVideoCap;
    }

    public static CapabilityAction getVideoCap(Uri remoteUri) {
        StackConfig stackConfig = BeamApp.getOblafenConfig();
        if (stackConfig != null) {
            boolean isMySelfHasVideo =
                    OblafenController.getInstance().hasServiceCap(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
            boolean isVideoCall = UiCommons.isVideoCallEnabled();
            boolean isVolte = BeamApp.isBeammetoVolte();

            Log.log(TAG, " getVideoCap: remoteUri=", remoteUri,
                    " isVideoCallEnabled=", isVideoCall,
                    " isMySelfHasVideo=", isMySelfHasVideo);

            // Ignoring caps bypasses everything, including the video-call setting and the local
            // video capability.
            if (stackConfig.videoCallIgnoreCaps) {
                Log.log(TAG, " getVideoCap: remoteUri=", remoteUri,
                        " isVideoCallIgnoreCaps=", stackConfig.videoCallIgnoreCaps);
                return CapabilityAction.ACTION_VIDEO_CALL;
            }

            // There are two ways to a real video call: running as VoLTE with a remote HAS_VOLTE
            // flag, or a remote with the VoLTE or VF video flags. Both also need the setting and
            // the local video capability.
            if (isVideoCall && isMySelfHasVideo && isVolte
                    && remoteUri.hasService(Buddy.HAS_VOLTE)) {
                Log.log(TAG, " getVideoCap: remoteUri=", remoteUri,
                        " isVoLTE=", isVolte, " HAS_VOLTE=", remoteUri.hasService(Buddy.HAS_VOLTE));
                return CapabilityAction.ACTION_VIDEO_CALL;
            } else if (isVideoCall && isMySelfHasVideo
                    && remoteUri.hasService(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO)) {
                Log.log(TAG, " getVideoCap: remoteUri=", remoteUri,
                        " isVoLTE=", isVolte, " HAS_VOLTE_VIDEO | HAS_VF_VIDEO=",
                        remoteUri.hasService(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO));
                return CapabilityAction.ACTION_VIDEO_CALL;
            } else if (isVideoCall) {
                Log.log(TAG, " getVideoCap: remoteUri=", remoteUri,
                        " isVideoCallEnabled=", isVideoCall);
                // With the setting on but a capability missing, VIDEO_CALL_DISABLED is returned
                // rather than null.
                return CapabilityAction.ACTION_VIDEO_CALL_DISABLED;
            } else {
                Log.log(TAG, " getVideoCap: remoteUri=", remoteUri, " no video cap");
                // With the setting off there is no video action, whatever the capabilities.
                return null;
            }
        } else {
            Log.log(TAG, " getVideoCap: remoteUri=", remoteUri, " stackConfig=null");
            return null;
        }
    }

    // //chat API
    public static CapabilityAction getChatCaps(List<Uri> uriList) {
        // Re-evaluates on each uri while the held result is null or SEND_SMS, and stops at the
        // first CHAT. The result is therefore the last uri's value unless CHAT ends the loop
        // early: [SMS, CHAT, null] gives CHAT, but [SMS, null] gives null.
        CapabilityAction finalChatCap = null;
        for (Uri remoteUri : uriList) {
            if (finalChatCap == null) {
                finalChatCap = CapabilityHelper.getChatCap(remoteUri);
            } else if (finalChatCap == CapabilityAction.ACTION_SEND_SMS) {
                finalChatCap = CapabilityHelper.getChatCap(remoteUri);
            }

            if (finalChatCap == CapabilityAction.ACTION_CHAT) {
                break;
            }
        }

        return finalChatCap;
    }

    /**
     * isRCSBuddyPresent is only true if the remote VoLTE capability is set.
     */
    public static boolean isRcsBuddyPresent(Uri remoteUri) {
        // A null uri is reported as not present instead of throwing.
        if (remoteUri != null && remoteUri.hasService(2048)) {
            Log.log(TAG, ": isRCSBuddyPresent: TRUE: uri=", remoteUri);
            return true;
        } else {
            Log.log(TAG, ": isRCSBuddyPresent: FALSE: uri=", remoteUri);
            return false;
        }
    }

    public static CapabilityAction getChatCap(Uri remoteUri) {
        StackConfig stackConfig = BeamApp.getOblafenConfig();
        if (stackConfig != null) {
            boolean isChatNonRCS = OblafenController.isImCapNonRcs();
            boolean isOblafenEnabled = OblafenController.getInstance().isOblafenOptionsEnabled();

            // No config or IM disabled gives null, so the SMS fallback is only reachable with IM
            // enabled.
            if (stackConfig.imEnabled) {
                // Non-RCS chat mode, like the Oblafen options check below, grants chat without
                // looking at the remote's flags.
                if (isChatNonRCS) {
                    return CapabilityAction.ACTION_CHAT;
                }
                if (remoteUri.hasService(Buddy.HAS_IM_SESSION)) {
                    return CapabilityAction.ACTION_CHAT;
                }
                if (remoteUri.hasService(Buddy.HAS_RCSE)) {
                    return CapabilityAction.ACTION_CHAT;
                }
                if (isOblafenEnabled) {
                    return CapabilityAction.ACTION_CHAT;
                }
                // SMS is offered only after every chat source failed and the fallback is not
                // disabled; otherwise the method falls through to null.
                if (!stackConfig.smsFallbackDisabled) {
                    return CapabilityAction.ACTION_SEND_SMS;
                }
            }
        }

        return null;
    }

    // /file API
    public static CapabilityAction getFileCaps(Context context, List<Uri> uriList) {
        // Returns the first non-null per-uri result, which from getFileCap is always SEND_FILE. An
        // empty list, or no qualifying uri, gives null.
        for (Uri remoteUri : uriList) {
            CapabilityAction currFileCap = CapabilityHelper.getFileCap(context, remoteUri);
            if (currFileCap != null) {
                return currFileCap;
            }
        }

        return null;
    }

    public static CapabilityAction getFileCap(Context context, Uri remoteUri) {
        StackConfig stackConfig = BeamApp.getOblafenConfig();
        if (stackConfig != null) {
            // Restricted or disabled file transfer, or a null config, rules out every path below.
            if (stackConfig.fileTransferRestricted || !stackConfig.fileTransferEnabled) {
                return null;
            }
        } else {
            return null;
        }

        boolean isFileNonRCS = OblafenController.isFtCapNonRcs();
        boolean isFileEnable = OblafenController.getInstance().hasServiceCap(Buddy.HAS_FILE_TRANSFER);
        boolean isOblafenEnabled = OblafenController.getInstance().isOblafenOptionsEnabled();


        // Non-RCS mode needs only the local file-transfer capability, not the remote's.
        if (isFileNonRCS && isFileEnable) { // non-rcs
            return CapabilityAction.ACTION_SEND_FILE;
        }
        if (remoteUri.hasService(Buddy.HAS_FILE_TRANSFER) && isFileEnable) { // rcs
            return CapabilityAction.ACTION_SEND_FILE;
        }
        // The HTTP path tests only the remote FT-HTTP flag, not the local HAS_FILE_TRANSFER.
        if (OblafenController.isFtHttpAvailable()
                && remoteUri.hasService(Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP)) { // file transfer over HTTP
            return CapabilityAction.ACTION_SEND_FILE;
        }
        // Oblafen options grant file sending even with no local or remote file capability.
        if (isOblafenEnabled) {
            return CapabilityAction.ACTION_SEND_FILE;
        }

        return null;
    }

    // //////////invite
    public static CapabilityAction getInvitationCaps(Context context, List<Uri> uriList) {
        // One RCS-inferred uri anywhere in the list makes the group result null before any per-uri
        // check runs.
        List<Uri> rcsUriList = CapabilityFilter.filterByCapability(uriList, Buddy.HAS_RCS_INFERRED);
        if (rcsUriList != null && rcsUriList.size() > 0) {
            return null; // skip all multiple choice options
        }

        CapabilityAction finalInvitationCap = null;
        for (Uri remoteUri : uriList) {
            CapabilityAction currInvitationCap = CapabilityHelper.getInvitationCap(context, remoteUri);
            // A single uri without an invitation action also makes the whole result null, so every
            // uri must qualify.
            if (currInvitationCap == null) {
                return null;
            }
            // SENT outranks SEND: once any uri gives SENT the result stays SENT, so [SEND, SENT,
            // SEND] gives SENT. An empty list gives null.
            if (currInvitationCap == CapabilityAction.ACTION_SENT_INVITATION) {
                finalInvitationCap = currInvitationCap;
            } else if (finalInvitationCap != CapabilityAction.ACTION_SENT_INVITATION) {
                finalInvitationCap = currInvitationCap;
            }
        }

        return finalInvitationCap;
    }

    public static CapabilityAction getInvitationCap(Context context, Uri remoteUri) {
        StackConfig stackConfig = BeamApp.getOblafenConfig();
        if (stackConfig == null || stackConfig.smsInvitationDisabled) { // disable the sms invitation feature
            return null;
        }
        // Contacts with HAS_RCS_INFERRED are never offered an SMS invitation.
        if (remoteUri.hasService(Buddy.HAS_RCS_INFERRED)) {

            Log.logToSinks(TAG, ": the contact is RCS inferred, do not show SMS invitation");
            return null;
        }
        boolean hasVolte = false;
        hasVolte = remoteUri.hasService(Buddy.HAS_VOLTE);

        boolean isAboveShownInvitation = false;
        if (!hasVolte) {
            // Only non-VoLTE remotes reach the network check, since a VoLTE remote never gets an
            // invitation; the check may start network discovery for this uri as a side effect.
            isAboveShownInvitation = isAddInvitationRow(remoteUri);
        }

        // A non-VoLTE remote qualifies either through the network check or through
        // smsInvitationForNonVolte in config.
        if ((!hasVolte && isAboveShownInvitation)
                || (!hasVolte && stackConfig.smsInvitationForNonVolte)) { // not-RCS
            CapabilityAction invitationCap = null;
            // A per-address preference records whether an invitation was already sent. It defaults
            // to "false", and any other stored value gives SENT.
            String invitedNumberListRead = AppPreferences.getString(context,
                    "ContactCardActivitySmsInvitation"
                            + remoteUri.getAddress(), "false");
            if (invitedNumberListRead.equals("false")) {
                invitationCap = CapabilityAction.ACTION_SEND_INVITATION;
            } else {
                invitationCap = CapabilityAction.ACTION_SENT_INVITATION;
            }
            Log.log(TAG, " getInvitationCap: invitationCap=", invitationCap);
            return invitationCap;
        }

        return null;
    }

    /**
     * Gives true when there is no config or the network check is off. With the check on, it gives
     * false until the service is ready and a discovery result exists for the uri, and then reports
     * whether the uri is on the same network. A first call without a result starts discovery and
     * returns false, so a later call can succeed.
     */
    private static boolean isAddInvitationRow(Uri remoteUri) {
        try {
            StackConfig stackConfig = BeamApp.getOblafenConfig();
            if (stackConfig != null && stackConfig.invitationNetworkCheckEnabled) {
                if (BeamApp.isServiceReady()) {
                    boolean hasAnySameNetwork = false;
                    if (OblafenController.getInstance().getNetworkDiscovery().hasDiscoveryUserNetworkResult(remoteUri)) {
                        hasAnySameNetwork = OblafenController.getInstance().getNetworkDiscovery().isSameNetwork(remoteUri);
                    } else {
                        OblafenController.getInstance().getNetworkDiscovery().discoverUserNetwork(remoteUri);
                        hasAnySameNetwork = false;
                    }
                    Log.log(TAG, " isAddInvitationRow: result=hasAnySameNetwork=", hasAnySameNetwork);
                    return hasAnySameNetwork;
                } else {
                    Log.log(TAG, " isAddInvitationRow: result=false");
                    return false;
                }
            } else {
                Log.log(TAG, " isAddInvitationRow: result=true");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log(TAG, " isAddInvitationRow: result=false");
        return false;
    }
}
