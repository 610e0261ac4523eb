/*
 * Runnable that adds one capability to the contact card's option UI. The two invitation actions
 * and the warning build a styled text line, fill the shared invitation row and bind a click
 * listener to its button area. The listed call, email, social, video share and SMS actions only
 * pick an icon and fill no row. Any other action returns early and records nothing. Each handled
 * action is recorded once in the card's addedOptions, and ContactOptionRemover takes it out again.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.acs.CapabilityAction;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyledStringBuilder;
import com.technologyservices.cme.R;

class ContactOptionAdder implements Runnable {

    final ContactCardFragment contactCard;
    final CapabilityHolder option;

    ContactOptionAdder(ContactCardFragment contactCard,CapabilityHolder capabilityHolder) {
        this.contactCard = contactCard;
        this.option = capabilityHolder;
    }

    @Override public void run() {
        TraceLog.begin("ContactCardFragment", "addContactOption");
        Log.log("ContactCardFragment: addContactOption: title = ", option.action);

        // Nothing is done when the fragment has no view, whether it has none yet or none any more.
        if (contactCard.getView() == null) return;

        // isDefault is read only in the warning branch, where it decides whether the empty-card
        // text is shown.
        boolean isDefault = true;
        View listItem = null;
        StyledStringBuilder line = null;
        String first = "";
        String second = "";
        ViewGroup invitationArea = (ViewGroup) contactCard.getView().findViewById(R.id.contact_invitation_area);

        int resId = 0;
        if (option.action == CapabilityAction.ACTION_SENT_INVITATION) {
            first = ActivityTracker.getStringResource(R.string.contact_card_entry_invitation_sended);
            second = ActivityTracker.getStringResource(R.string.contact_card_entry_invitation_sended_again);

            line = new StyledStringBuilder();
            // The three parts use sizes 14, 10 and 13 with a newline between them, giving a
            // two-line entry whose second line has its own colour.
            line.appendColored(contactCard.getActivity(), first, R.color.contact_card_invitation, 14);
            line.appendColored(contactCard.getActivity(), "\n", R.color.contact_card_invitation, 10);
            line.appendColored(contactCard.getActivity(), second, R.color.contact_card_invitation_sec_line, 13);
        }else if (option.action == CapabilityAction.ACTION_SEND_INVITATION) {
            String originalText = ActivityTracker.getStringResource(R.string.contact_card_entry_invitation_line1);
            // The display name goes through ellipsizeEnd with a limit of 30 before it is formatted
            // into the invitation line; the bold resource text is then made bold within that line.
            first = ActivityTracker.ellipsizeEnd(contactCard.contact.displayName, 30);
            String boldText = ActivityTracker.getStringResource(R.string.contact_card_entry_invitation_line1_bold);

            String inviteText = String.format(originalText, first);

            line = new StyledStringBuilder();
            line.appendColored(contactCard.getActivity(), inviteText, R.color.contact_card_invitation, 14);
            StyledStringBuilder.applyBold(line, boldText);
        }
        else if (option.action == CapabilityAction.ACTION_WARNING) {
            try {

                // The default empty text applies when there are no uris or the first uri is the
                // local user's own; for example, a uris list of size 0 gives true without calling
                // the controller.
                isDefault = option.uris == null || option.uris.size() < 1 || option.uris.get(0).equals(OblafenController.getInstance().getLocalUserUri());
                if (isDefault) {
                    resId = R.drawable.icon;

                    String originalText = ActivityTracker.getStringResource(R.string.contact_card_empty);
                    first = String.format(originalText);

                    line = new StyledStringBuilder();
                    line.appendColored(contactCard.getActivity(), first, R.color.contact_card_invitation, 13);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, including one from the controller lookup, line stays null, so
                // the row's subtitle is set to no text.
                line = null;
            }
        } else if (option.action == CapabilityAction.ACTION_CALL_CS || option.action == CapabilityAction.ACTION_CALL_CS_DISABLE) {
            resId = R.drawable.icon_card_cs_call;
        } else if (option.action == CapabilityAction.ACTION_SEND_EMAIL) {
            resId = R.drawable.icon_card_email;
        } else if (option.action == CapabilityAction.ACTION_FB) {
            resId = R.drawable.icon_fb;
        } else if (option.action == CapabilityAction.ACTION_TWITTER) {
            resId = R.drawable.icon_twitter;
        } else if (option.action == CapabilityAction.ACTION_YAHOO) {
            resId = R.drawable.icon_yahoo;
        } else if (option.action == CapabilityAction.ACTION_VIDEO_SHARE) {
            resId = R.drawable.icon_card_videocall;
        } else if (option.action == CapabilityAction.ACTION_SEND_SMS) {
            resId = R.drawable.icon_card_sms;
        } else {
            // Unhandled actions stop here, so they are neither shown nor added to addedOptions.
            return;
        }

        // The area is made visible for every handled action, including icon-only ones that fill no
        // row.
        if (invitationArea != null) {
            invitationArea.setVisibility(View.VISIBLE);
        }

        // Fill the invitation row
        if (option.action == CapabilityAction.ACTION_SEND_INVITATION || option.action == CapabilityAction.ACTION_SENT_INVITATION) {

            // Both invitation actions and the warning write into the same row, so whichever runs
            // last decides its icon and text.
            listItem = invitationArea.findViewById(R.id.contact_invitation_row);

            RelativeLayout subLayout = (RelativeLayout) listItem.findViewById(R.id.sub_title_layout);
            ImageView leftIcon = (ImageView) listItem.findViewById(R.id.left_icon);
            TextView subT = (TextView) listItem.findViewById(R.id.sub_title);


            subLayout.setVisibility(View.VISIBLE);
            leftIcon.setVisibility(View.VISIBLE);
            // Invitation entries always use the app icon and ignore resId.
            leftIcon.setImageResource(R.drawable.icon);
            subT.setText(line);
        } else if (option.action == CapabilityAction.ACTION_WARNING) {
            listItem = invitationArea.findViewById(R.id.contact_invitation_row);

            RelativeLayout subLayout = (RelativeLayout) listItem.findViewById(R.id.sub_title_layout);
            ImageView leftIcon = (ImageView) listItem.findViewById(R.id.left_icon);
            TextView subT = (TextView) listItem.findViewById(R.id.sub_title);


            subLayout.setVisibility(View.VISIBLE);
            leftIcon.setVisibility(View.VISIBLE);
            // A warning shows resId, which is the app icon in the default case and still 0
            // otherwise.
            leftIcon.setImageResource(resId);
            subT.setText(line);

        }

        // Bind listener to button if required
        if (invitationArea != null && listItem != null) {
            // Only the invitation and warning rows get a listener, because icon-only actions leave
            // listItem null; false becomes the listener's notifyOnClick.
            ContactActionClickListener listener = new ContactActionClickListener(contactCard, option, false);
            View buttonArea = listItem.findViewById(R.id.container_area);
            buttonArea.setOnClickListener(listener);
        }

        // The contains check keeps the same action from being added twice.
        if (!contactCard.addedOptions.contains(option.action)) {
            contactCard.addedOptions.add(option.action);
        }

        TraceLog.end("ContactCardFragment", "addContactOption");
    }
}
