package com.meldevo.oblafen.webgw;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.webgw.ServiceListener;

/**
 * The "webgw" service, registered when the config turns the web gateway on. It follows the
 * client's state; the gateway traffic itself is carried by the stack.
 */
public class WebGatewayServiceImpl extends InternalService implements ServiceListener {

    public WebGatewayServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
    }

    @Override
    public String getName() {
        return "webgw";
    }

    @Override
    public void onProvisioned() {
        Log.logToSinks("WebGatewayServiceImpl: onProvisioned");
    }

    @Override
    public void onSignIn() {
        Log.logToSinks("WebGatewayServiceImpl: onSignIn");
        setServiceState(4);
    }

    @Override
    public void onSignOut() {
        Log.logToSinks("WebGatewayServiceImpl: onSignOut");
        setServiceState(0);
    }

    @Override
    public void terminate() {
        setServiceState(0);
    }
}
