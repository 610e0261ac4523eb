package oblafen.service;

import oblafen.BuddyService;

/**
 * Marker interface that adds no methods beyond those inherited from BuddyService.
 */
public interface ExtendedOblafenService extends BuddyService
{
  // No extended functions
}
