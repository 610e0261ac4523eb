/*
 * Serves a local MessageStoreService over binder. Each method the stub dispatches is passed
 * straight to the wrapped service, and the string from getCurrentOpenedConversationId is returned
 * as the reply value. Nothing is caught here, so exceptions from the service leave these methods
 * unchanged.
 */
package android.aidl.oblafen.chat;

import oblafen.chat.MessageStoreService;

public class IMessageStoreServiceBinder extends IMessageStoreService$Stub {

    private final MessageStoreService service;

    public IMessageStoreServiceBinder(MessageStoreService service) {
        this.service = service;
    }

    @Override
    public void startSync() {
        service.startSync();
    }

    @Override
    public void deleteMessage(String conversationId, String messageUID) {
        service.deleteMessage(conversationId, messageUID);
    }

    @Override
    public void deleteConversation(String conversationId) {
        service.deleteConversation(conversationId);
    }

    @Override
    public void setCurrentOpenedConversationId(String conversationId) {
        service.setCurrentOpenedConversationId(conversationId);
    }

    @Override
    public String getCurrentOpenedConversationId() {
        return service.getCurrentOpenedConversationId();
    }

    @Override
    public void deleteCallHistory(String callUid) {
        service.deleteCallHistory(callUid);
    }

    @Override
    public void deleteAllCallHistory() {
        service.deleteAllCallHistory();
    }
}
