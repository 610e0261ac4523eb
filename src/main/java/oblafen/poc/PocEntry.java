package oblafen.poc;

/**
 * An entry of the PoC entry list
 */
public interface PocEntry {

}
