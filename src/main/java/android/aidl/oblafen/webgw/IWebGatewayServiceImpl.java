package android.aidl.oblafen.webgw;

import oblafen.webgw.ServiceListener;

/**
 * Client-side ServiceListener that calls the remote IWebGatewayService; a RemoteException is rethrown unchecked.
 */
public class IWebGatewayServiceImpl implements ServiceListener {

    private final IWebGatewayService iService;

    public IWebGatewayServiceImpl(IWebGatewayService iService) {
        this.iService = iService;
    }

    public String getName() {
        return "webgw";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
    }
}
