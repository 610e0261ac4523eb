/*
 * Capture states that LogCleaner.getLogcatStatus reports and startCapture branches on.
 */
package com.oblafen.service.diagnostics;

public enum LogcatState {
    RUNNING, PAUSED, STOPPED
}
