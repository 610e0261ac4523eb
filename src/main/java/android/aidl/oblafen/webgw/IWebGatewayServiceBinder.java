package android.aidl.oblafen.webgw;

import oblafen.webgw.ServiceListener;

/**
 * Service-side binder that forwards each call to the local ServiceListener.
 */
public class IWebGatewayServiceBinder extends IWebGatewayService$Stub {

    private final ServiceListener service;

    public IWebGatewayServiceBinder(ServiceListener service) {
        this.service = service;
    }
}
