package com.meldevo.portal.controllers;

/**
 * Thrown when recording cannot start because a call is in the foreground.
 */
public class RecordingUnavailableException extends Exception {
}
