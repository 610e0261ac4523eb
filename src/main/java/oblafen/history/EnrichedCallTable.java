/*
 * Holds the history tag, an EnrichedCallCache built with 50, and a static string-keyed map of
 * enriched call objects.
 */
package oblafen.history;

import java.util.HashMap;

public class EnrichedCallTable
{
    public static final String TAG = EnrichedCallTable.class.getSimpleName();
    static final EnrichedCallCache callCache = new EnrichedCallCache(50);

    public static HashMap<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> enrichedCallInfos;
}
