/*
 * Call session interface that adds nothing to MMtelSession.
 */
package oblafen.mmtel;

public interface MMtelCallSession extends MMtelSession {

	
}
