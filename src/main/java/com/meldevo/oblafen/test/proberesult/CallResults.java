package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * Results of a call test: calls placed, established and failed, the average time to establish in ms and the success rate in percent.
 */
public class CallResults extends TestResults {

	public CallResults(UUID uuid) {
		this(TestResults.CALL, uuid);
	}

	protected CallResults(int type, UUID uuid) {
		super(type, uuid);
		set("countSent", 0.0);
		set("countSuccess", 0.0);
		set("countFailed", 0.0);
		set("averageTimeToEstablish", 0.0);
		set("successRate", 0.0);
	}

	public double getCountSent() {
		return value("countSent");
	}

	public void setCountSent(double value) {
		set("countSent", value);
	}

	public double getCountSuccess() {
		return value("countSuccess");
	}

	public void setCountSuccess(double value) {
		set("countSuccess", value);
	}

	public double getCountFailed() {
		return value("countFailed");
	}

	public void setCountFailed(double value) {
		set("countFailed", value);
	}

	public double getAverageTimeToEstablish() {
		return value("averageTimeToEstablish");
	}

	public void setAverageTimeToEstablish(double value) {
		set("averageTimeToEstablish", value);
	}

	private Timestamp startSyncTime;

	public Timestamp getStartSyncTime() {
		return startSyncTime;
	}

	public void setStartSyncTime(Timestamp startSyncTime) {
		this.startSyncTime = startSyncTime;
	}

	/**
	 * Established calls in percent of those placed.
	 */
	public void setSuccessRate() {
		double count = getCountSent();
		set("successRate", count > 0 ? getCountSuccess() * 100.0 / count : 0.0);
	}

	private double value(String key) {
		Double value = testResultsHash.get(key);
		return value == null ? 0.0 : value;
	}
}
