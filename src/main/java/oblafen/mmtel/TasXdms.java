/*
 * Manages CDIV rules and the integer settings for BAIC, BOIC, BAOC, TIR, OIP, TIP and OIR, each of
 * which has a configure and a getter method. fetchDoc returns a boolean. Rules are read as an
 * array or by type, added by type and target, and removed by type, by rule id, or as unknowns in a
 * single call.
 */
package oblafen.mmtel;

import oblafen.OblafenException;

public interface TasXdms {

	boolean fetchDoc();

	TasCDIVRule[] getCDIVRules();
	
	TasCDIVRule getCDIVRuleByType(int type);

	void addCDIVRule(int type, String target) throws OblafenException;
	
	/**
	 * Removing by type declares OblafenException; removing by ruleId does not.
	 */
	void removeCDIVRule(int type) throws OblafenException;
	
	void removeCDIVRule(String ruleId);
		
	void configureBAIC(int type);

	void configureBOIC(int type);

	void configureBAOC(int type);

	void configureTIR(int type);
	
	void configureOIP(int type);
	
	void configureTIP(int type);
	
	void configureOIR(int type);
	
	void removeCDIVUnknowns();

	int getBAIC();

	int getBOIC();

	int getBAOC();

	int getTIR();
	
	int getOIP();
	
	int getTIP();
	
	int getOIR();
}
