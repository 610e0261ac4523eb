package com.meldevo.portal.controllers;

/**
 * Thrown when the external storage cannot be read and written.
 */
public class SDCardMissingException extends Exception {
}
