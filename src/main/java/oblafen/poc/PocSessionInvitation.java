package oblafen.poc;

import oblafen.OblafenException;

/**
 * An incoming push-to-talk session that can be turned down.
 */
public interface PocSessionInvitation {

	void reject() throws OblafenException;
}
