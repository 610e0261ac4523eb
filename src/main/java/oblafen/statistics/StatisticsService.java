package oblafen.statistics;

/**
 * Collects call statistics and uploads them; given out by getService("statistics").
 */
public interface StatisticsService {

	void report(int cid, String stats);

	void commit();

	String getName();

	void terminate();
}
