package com.meldevo.oblafen.statistics;

import java.util.TimerTask;

/**
 * Uploads the buffered statistics each time the timer fires.
 */
class StatisticsTimerTask extends TimerTask {
    private final StatisticsServiceImpl owner;

    StatisticsTimerTask(StatisticsServiceImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.sendToServer();
    }
}
