/*
 * Runnable that routes one capability to the card button it belongs to and hands both to the
 * card's executeButtonAction, together with the enabled flag. Chat and SMS share the chat button,
 * the video action uses the video button, and the IMS, cellular and Wi-Fi call actions choose
 * between the call and Wi-Fi call buttons. Actions not listed in the switch do nothing.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.acs.CapabilityAction;

class ContactActionDispatcher  implements Runnable {

    final ContactCardFragment contactCard;
    final CapabilityHolder option;
    final boolean enabled;

    ContactActionDispatcher(ContactCardFragment contactCard, CapabilityHolder capabilityHolder, boolean enabled) {
        this.contactCard = contactCard;
        this.option = capabilityHolder;
        this.enabled = enabled;
    }

    @Override public void run() {
        switch(option.action) {

            case ACTION_CHAT:
                contactCard.executeButtonAction(contactCard.chatButton, option, enabled);
                break;

            case ACTION_CALL_IMS_ENRICHED:
            case ACTION_CALL_IMS:
                // A call action that is not gone hides the Wi-Fi call button first, so the two
                // call buttons are not shown together; a gone action leaves the other button as it
                // is.
                if (option.status != CapabilityState.gone) {
                    contactCard.callWifiButton.setVisibility(View.GONE);
                }
                contactCard.executeButtonAction(contactCard.callButton, option, enabled);

                break;
            case ACTION_CALL_WIFI_ENRICHED:
            case ACTION_CALL_WIFI:
                if (option.status != CapabilityState.gone) {
                    contactCard.callButton.setVisibility(View.GONE);
                }

                contactCard.executeButtonAction(contactCard.callWifiButton, option, enabled);
                break;

            case ACTION_VIDEO_CALL:

                // When the card has RCS capability, the option is marked online before its button
                // is set up; this writes into the shared holder, so the change outlasts this run.
                if (contactCard.hasRcsCapability())
                {
                    option.status = CapabilityState.online;
                    option.action = CapabilityAction.ACTION_VIDEO_CALL;
                }
                contactCard.executeButtonAction(contactCard.videoButton, option, enabled);
                break;
            // Unlike the other cellular call actions, the enriched one does not hide the Wi-Fi
            // call button.
            case ACTION_CALL_CS_ENRICHED:
                contactCard.executeButtonAction(contactCard.callButton, option, enabled);
                break;
            case ACTION_CALL_CS:
            case ACTION_CALL_CS_DISABLE:

                if (option.status != CapabilityState.gone) {
                    contactCard.callWifiButton.setVisibility(View.GONE);
                }
                contactCard.executeButtonAction(contactCard.callButton, option, enabled);
                break;

            case ACTION_SEND_SMS:
                contactCard.executeButtonAction(contactCard.chatButton, option, enabled);
                break;
        }
    }
}
