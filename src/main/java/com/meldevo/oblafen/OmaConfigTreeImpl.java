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

	public String getValue(String node) {
		return oblafenClient.getConfig(node);
	}

	public void setValue(String node, String value) {
		oblafenClient.setConfig(node, value);
	}
}
