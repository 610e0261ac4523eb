package com.example.filepicker;

/**
 * Supported Media Types of the Filepicker.
 * Can be IMAGE, VIDEO, IMAGE_VIDEO, AUDIO or DOCUMENT
 */
public enum MediaType {
    /**
     * The numeric values are stored only privately; nothing here reads them back.
     */
    IMAGE(0),
    VIDEO(1),
    IMAGE_VIDEO(2),
    AUDIO(3),
    DOCUMENT(4);

    private final int value;

    MediaType(int value) {
        this.value = value;
    }

}
