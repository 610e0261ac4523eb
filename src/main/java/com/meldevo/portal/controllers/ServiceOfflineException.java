package com.meldevo.portal.controllers;

/**
 * Thrown by OblafenController.requireOnline() when the client is not connected. Unchecked: the
 * screens catch it around call and share helpers that do not declare it.
 */
public class ServiceOfflineException extends RuntimeException {
}
