/*
 * DNS record type codes: 1 for IPv4 A records, 28 for IPv6 AAAA records.
 */
package com.meldevo.dns;

public class Type {
	public static final int A = 1;
	public static final int AAAA = 28;
}
