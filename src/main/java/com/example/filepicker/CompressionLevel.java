/*
 * Maps each compression level to a quality number, from 20 for HARD up to 100 for NONE.
 */
package com.example.filepicker;

public enum CompressionLevel {

    HARD(20),
    MEDIUM(50),
    SOFT(85),
    NONE(100);

    private final int quality;

    CompressionLevel(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }
}
