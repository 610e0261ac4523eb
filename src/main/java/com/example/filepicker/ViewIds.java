package com.example.filepicker;

public final class ViewIds {

    /**
     * A fixed view resource id.
     */
    public static final int idValue              = 2131427336;
}
