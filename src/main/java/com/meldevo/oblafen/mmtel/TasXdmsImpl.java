package com.meldevo.oblafen.mmtel;

import oblafen.OblafenException;
import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.TasXdms;

/**
 * The TAS XDMS document over XCAP (call forwarding rules, barring, identity presentation), kept by
 * the native stack: fetchDoc reads it from the server, each change writes it back. Rule types:
 * 1 unconditional, 4 not reachable, 8 busy, 16 no reply.
 */
public class TasXdmsImpl implements TasXdms {

	@Override
	public boolean fetchDoc() {
		return nativeFetchDoc();
	}

	@Override
	public TasCDIVRule[] getCDIVRules() {
		return nativeGetCDIVRules();
	}

	@Override
	public TasCDIVRule getCDIVRuleByType(int type) {
		for (TasCDIVRule rule : getCDIVRules()) {
			if (rule.rule == type)
				return rule;
		}
		return null;
	}

	@Override
	public void addCDIVRule(int type, String target) throws OblafenException {
		if (!nativeAddCDIVRule(type, target))
			throw new OblafenException(-1);
	}

	@Override
	public void removeCDIVRule(int type) throws OblafenException {
		if (!nativeRemoveCDIVRule(type))
			throw new OblafenException(-1);
	}

	@Override
	public void removeCDIVRule(String ruleId) {
		nativeRemoveCDIVRuleById(ruleId);
	}

	@Override
	public void removeCDIVUnknowns() {
		nativeRemoveCDIVUnknowns();
	}

	@Override
	public void configureBAIC(int type) {
		nativeConfigure("BAIC", type);
	}

	@Override
	public void configureBOIC(int type) {
		nativeConfigure("BOIC", type);
	}

	@Override
	public void configureBAOC(int type) {
		nativeConfigure("BAOC", type);
	}

	@Override
	public void configureTIR(int type) {
		nativeConfigure("TIR", type);
	}

	@Override
	public void configureOIP(int type) {
		nativeConfigure("OIP", type);
	}

	@Override
	public void configureTIP(int type) {
		nativeConfigure("TIP", type);
	}

	@Override
	public void configureOIR(int type) {
		nativeConfigure("OIR", type);
	}

	@Override
	public int getBAIC() {
		return nativeGetConfigured("BAIC");
	}

	@Override
	public int getBOIC() {
		return nativeGetConfigured("BOIC");
	}

	@Override
	public int getBAOC() {
		return nativeGetConfigured("BAOC");
	}

	@Override
	public int getTIR() {
		return nativeGetConfigured("TIR");
	}

	@Override
	public int getOIP() {
		return nativeGetConfigured("OIP");
	}

	@Override
	public int getTIP() {
		return nativeGetConfigured("TIP");
	}

	@Override
	public int getOIR() {
		return nativeGetConfigured("OIR");
	}

	private native boolean nativeFetchDoc();
	private native TasCDIVRule[] nativeGetCDIVRules();
	private native boolean nativeAddCDIVRule(int type, String target);
	private native boolean nativeRemoveCDIVRule(int type);
	private native void nativeRemoveCDIVRuleById(String ruleId);
	private native void nativeRemoveCDIVUnknowns();
	private native void nativeConfigure(String service, int type);
	private native int nativeGetConfigured(String service);
}
