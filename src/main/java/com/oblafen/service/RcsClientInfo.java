/*
 * Plain holder for a found client's package, label, settings action and enabled flag.
 */
package com.oblafen.service;

public class RcsClientInfo {
    public String packageName;
    public String label;
    public String settingsAction;
    public boolean enabled;
}
