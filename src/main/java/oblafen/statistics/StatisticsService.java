package oblafen.statistics;

import oblafen.BuddyService;

/**
 * Collects call statistics and uploads them; given out by getService("statistics").
 */
public interface StatisticsService extends BuddyService {

	void report(int cid, String stats);

	void commit();

	String getName();
}
