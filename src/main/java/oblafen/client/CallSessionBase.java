package oblafen.client;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.config.NetworkConfig;

/**
 * Base for OblafenClient implementations; subclasses supply init to set up the connection.
 */
public abstract class CallSessionBase implements OblafenClient {
	public CallSessionBase() {

	}

	public abstract void init(String host, int port, String transport,
			String algo, NetworkConfig networkConfig) throws OblafenException;


	
}
