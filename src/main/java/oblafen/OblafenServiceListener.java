/*
 * Receives changes of service state, shutdown, failures with category, code and text, and the
 * connecting and disconnecting of the OblafenService2 instance.
 */
package oblafen;

public interface OblafenServiceListener {

    public abstract void onOblafenServiceStateChanged(int state);

    public abstract void onOblafenShutdown();

    public abstract void onOblafenServiceFailure(int errorcategory, int errorCode,
                                               String errorInfo);

    /**
     * Hands over the OblafenService2 instance to use until onOblafenImsSDKDisconnected.
     */
    public abstract void onOblafenImsSDKConnected(OblafenService2 service);

    public abstract void onOblafenImsSDKDisconnected();

}
