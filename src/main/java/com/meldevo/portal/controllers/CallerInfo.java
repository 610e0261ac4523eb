package com.meldevo.portal.controllers;

/**
 * Mutable holder for the two session ids of a call transfer; either may be null.
 */
class CallerInfo {
    public String targetSessionId;
    public String originalSessionId;
}
