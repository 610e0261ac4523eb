/*
 * A checked exception that adds no fields or constructors of its own.
 */
package oblafen.mmtel;

public class AlreadyOnCallException extends Exception {
}
