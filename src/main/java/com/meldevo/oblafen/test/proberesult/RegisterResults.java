package com.meldevo.oblafen.test.proberesult;

import java.util.UUID;

/**
 * Results of a register test: registrations tried, succeeded and failed, their average time in ms and the success rate in percent.
 */
public class RegisterResults extends TestResults {

	public RegisterResults(UUID uuid) {
		super(TestResults.REGISTER, uuid);
		set("registerCount", 0.0);
		set("countSuccess", 0.0);
		set("countFailed", 0.0);
		set("averageTime", 0.0);
		set("successRate", 0.0);
	}

	public double getRegisterCount() {
		return value("registerCount");
	}

	public void setRegisterCount(double value) {
		set("registerCount", value);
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

	public double getAverageTime() {
		return value("averageTime");
	}

	public void setAverageTime(double value) {
		set("averageTime", value);
	}

	/**
	 * Successful registrations in percent of those tried.
	 */
	public void setSuccessRate() {
		double count = getRegisterCount();
		set("successRate", count > 0 ? getCountSuccess() * 100.0 / count : 0.0);
	}

	private double value(String key) {
		Double value = testResultsHash.get(key);
		return value == null ? 0.0 : value;
	}
}
