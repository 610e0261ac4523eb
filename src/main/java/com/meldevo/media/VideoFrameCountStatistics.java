/*
 * Tracks frame counts and frame timestamps for one video renderer and derives per-second rates
 * from them. reset reports the final count first and then zeroes every counter and timestamp, so
 * the report sees the values gathered since the previous reset.
 */
package com.meldevo.media;

public class VideoFrameCountStatistics {

    private static final boolean IS_ENABLE_LOG = false;
    private static final long DURATION_10_SECONDS = 10 * 1000;
    private int count;
    private int instantCount;
    private int displayCount;
    private long last10SeconsTimeMaker;
    private long firstFrameTime;
    private long latestFrameTime;
    final VideoOutCameraGL20Impl owner;
    private final String tag;

    public VideoFrameCountStatistics(VideoOutCameraGL20Impl owner, String tag) {
        this.owner = owner;
        this.count = 0;
        this.instantCount = 0;
        this.displayCount = 0;
        this.last10SeconsTimeMaker = 0;
        this.firstFrameTime = 0;
        this.latestFrameTime = 0;
        this.tag = tag;
    }

    public void reset() {
        // Called before the fields are cleared so that it still sees the totals from the run now
        // ending.
        printFinalCount();
        this.count = 0;
        this.instantCount = 0;
        this.displayCount = 0;
        this.last10SeconsTimeMaker = 0;
        this.firstFrameTime = 0;
        this.latestFrameTime = 0;
    }

    public void onVideoFrame() {
    }

    public int getInstantResult() {
        return displayCount;
    }

    /**
     * Frames per second over the span from the first to the latest frame; if both times are equal,
     * as after a reset, the result is 0.
     */
    public int getFinalResult() {
        long span = latestFrameTime - firstFrameTime;
        if (span == 0) {
            return 0;
        }
        // Integer frames per second, truncated; for example, 300 frames over a span of 10000 ms
        // gives 300 * 1000 / 10000 = 30.
        return (int) (count * 1000 / span);
    }

    public void printInstantCount() {
    }

    public void printFinalCount() {
    }
}
