/*
 * An interface with no methods, usable only as a type.
 */
package oblafen.gaming;

public interface GameCallback {
}
