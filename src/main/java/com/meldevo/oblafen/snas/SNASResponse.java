package com.meldevo.oblafen.snas;

/**
 * The status reply of the social-network server: "result", "prov_url" and "reason".
 */
class SNASResponse {
	boolean result;
	String provUrl;
	String reason;
}
