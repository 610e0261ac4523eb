/*
 * The three tabs; LoadTabStateTask compares currentTab against TAB_RECENT_CALL.
 */
package com.meldevo.beam;

public enum CallTab {TAB_PHONE, TAB_RECENT_CALL, TAB_SETTINGS}
