package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIsComposingListener$Stub;

/**
 * Bridges remote is-composing callbacks to the local listeners of the owning
 * IRcsMessagingServiceImpl.
 */
class IRcsMessagingServiceImpl$IsComposingListenerImpl extends IIsComposingListener$Stub {
	final IRcsMessagingServiceImpl impl;

	IRcsMessagingServiceImpl$IsComposingListenerImpl(final IRcsMessagingServiceImpl impl) {
		super();
		this.impl = impl;
	}

	@Override
	public void onIsComposingUpdate(final String remoteParty, final String localParty, final String contribution, final boolean isActive) {
		for (final oblafen.im.IsComposingListener listener : impl.getIsComposingListeners()) {
			try {
				listener.onIsComposingUpdate(remoteParty, localParty, contribution, isActive);
			}
			catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
