/*
 * Task that works out whether the chat, file transfer, voice and video options count as visible
 * and logs the four results; it changes no views.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class SeparatorVisibilityLogger extends RunnableTask {

    final ContactCardFragment contactCard;
    final CapabilityHolder chatOption;
    final CapabilityHolder fileTransferOption;
    final CapabilityHolder voiceOption;
    final CapabilityHolder videoOption;

    SeparatorVisibilityLogger(ContactCardFragment contactCard,
                              CapabilityHolder chatOption,
                              CapabilityHolder fileTransferOption,
                              CapabilityHolder voiceOption,
                              CapabilityHolder videoOption) {
        this.contactCard = contactCard;
        this.chatOption = chatOption;
        this.fileTransferOption = fileTransferOption;
        this.voiceOption = voiceOption;
        this.videoOption = videoOption;
    }

    @Override
    public void doRun() {
        // An option counts as visible when it exists and its status is anything but gone, so
        // offline and disabled options still count. For example, a null voice option logs false
        // and an offline video option logs true.
        final boolean isChatVisible = chatOption != null && chatOption.status != CapabilityState.gone;
        final boolean isFtVisible = fileTransferOption != null && fileTransferOption.status != CapabilityState.gone;
        final boolean isVoiceVisible = voiceOption != null && voiceOption.status != CapabilityState.gone;
        final boolean isVideoVisible = videoOption != null && videoOption.status != CapabilityState.gone;
        Log.log("ContactCardFragment: fixSep: isChatVisible=", isChatVisible, ", isFtVisible=", isFtVisible,
                ", isVoiceVisible=", isVoiceVisible, ", isVideoVisible=", isVideoVisible);
    }
}
