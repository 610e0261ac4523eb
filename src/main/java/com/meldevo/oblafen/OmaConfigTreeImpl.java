package com.meldevo.oblafen;

/**
 * The OMA configuration tree of the stack, read and written node by node (e.g.
 * "RCSe.AutoConfig.NoHeaderEnrichment") through the client's native config.
 */
public class OmaConfigTreeImpl {

	private final OblafenClientImpl oblafenClient;

	public OmaConfigTreeImpl(OblafenClientImpl oblafenClient) {
		this.oblafenClient = oblafenClient;
	}

	/**
	 * The node's value, or defaultValue when the stack has none.
	 */
	public String get(String node, String defaultValue) {
		String value = oblafenClient.getConfig(node);
		return (value == null || value.length() == 0) ? defaultValue : value;
	}

	public void set(String node, String value) {
		oblafenClient.setConfig(node, value);
	}
}
