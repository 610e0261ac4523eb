/*
 * Carries a DNS query's hostname, record type and cellular-interface flag, false unless set, to
 * Resolver.send.
 */
package com.meldevo.dns;

public class Message {
	private String hostname;
	private int queryType;
	private boolean useCellular = false;

	public Message(String hostname, int queryType) {
		this.hostname = hostname;
		this.queryType = queryType;
	}

	public void setUseCellularInterface(boolean useCellular) {
		this.useCellular = useCellular;
	}
}
