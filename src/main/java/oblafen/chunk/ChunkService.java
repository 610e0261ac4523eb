/*
 * Adds no methods to BuddyService; it only gives the chunk service a distinct type.
 */
package oblafen.chunk;

import oblafen.BuddyService;

public interface ChunkService extends BuddyService {
}
