package com.meldevo.oblafen.statistics;

/**
 * One reported statistic, written for the upload as "<cid>:<stats>" on a line of its own.
 */
class GlobalStat {
    private final int cid;
    private final String stats;

    GlobalStat(int cid, String stats) {
        this.cid = cid;
        this.stats = stats;
    }

    @Override
    public String toString() {
        return cid + ":" + stats + "\n";
    }
}
