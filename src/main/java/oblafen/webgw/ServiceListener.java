package oblafen.webgw;

/**
 * The web gateway service, given out by getService("webgw").
 */
public interface ServiceListener {
}
