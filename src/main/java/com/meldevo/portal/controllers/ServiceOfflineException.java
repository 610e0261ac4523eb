package com.meldevo.portal.controllers;

/**
 * Thrown by OblafenController.requireOnline() when the client is not connected.
 */
public class ServiceOfflineException extends Exception {
}
