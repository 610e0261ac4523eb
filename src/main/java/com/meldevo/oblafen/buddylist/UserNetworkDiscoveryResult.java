package com.meldevo.oblafen.buddylist;

/**
 * The outcome of one user network discovery: whether the user is on a mobile network and its
 * MCC/MNC.
 */
class UserNetworkDiscoveryResult {
	String uri;
	boolean success;
	boolean isMobile;
	String mcc;
}
