package com.meldevo.beam.sketch.model;

/**
 * Base of every draw directive: an id, a creation time and a direction type (0 = outgoing,
 * 1 = incoming). Subclasses write these three fields first in their parcels.
 */
public abstract class SketchDirective implements Sketch {

    protected long mId;
    protected long mTimestamp;
    protected int mType;

    protected SketchDirective() {
    }

    protected SketchDirective(long id, long timestamp, int type) {
        this.mId = id;
        this.mTimestamp = timestamp;
        this.mType = type;
    }

    public long getId() {
        return mId;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Base of the directive builders; each subclass builds its own directive from these fields
     * and its own.
     */
    public abstract static class Builder {
        protected long mId;
        protected long mTimestamp;
        protected int mType;

        public Builder setId(long id) {
            mId = id;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public abstract SketchDirective build();
    }
}
