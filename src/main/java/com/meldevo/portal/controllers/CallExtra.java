/*
 * Lowercase constants naming per-call values; name() gives each key as written.
 */
package com.meldevo.portal.controllers;

public enum CallExtra {
    duration,
    start_call_timestamp,
    uri,
    media,
    type
}
