package com.meldevo.portal.controllers;

/**
 * Mutable holder for a number and a name; either may be null.
 */
class CallerInfo {
    public String number;
    public String name;
}
