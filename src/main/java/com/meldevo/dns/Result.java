package com.meldevo.dns;

/**
 * One answer record of a DNS query: its type (see Type), the address and the time to live in
 * seconds. Made by native code.
 */
public class Result {
	public final int type;
	public final String address;
	public final int ttl;

	public Result(int type, String address, int ttl) {
		this.type = type;
		this.address = address;
		this.ttl = ttl;
	}
}
