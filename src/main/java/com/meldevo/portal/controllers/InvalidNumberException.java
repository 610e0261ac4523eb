package com.meldevo.portal.controllers;

/**
 * Thrown when a phone number cannot be turned into a uri. Unchecked: the number helpers that
 * raise it do not declare it, and callers catch it where they loop over numbers.
 */
public class InvalidNumberException extends RuntimeException {
}
