package com.meldevo.beam.Tracing;

import android.content.Context;

import com.meldevo.beam.UiCommons;
import com.technologyservices.cme.R;

/**
 * The invitation text to share for a service: the user's own display name and the service name
 * in the invitation template (as BeamDialog's SMS invitation formats it).
 */
public final class invitations {

    private invitations() {
    }

    public static String buildInvitationText(Context context, String serviceName) {
        return String.format(context.getString(R.string.beam_dialog_send_invitation_body),
                UiCommons.getUserDisplayName(context), serviceName);
    }
}
