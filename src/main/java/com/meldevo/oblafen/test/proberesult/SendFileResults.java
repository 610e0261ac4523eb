package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * Results of a file test: files sent and received, the file size, the send window, the average end-to-end time in ms, files per second and the success rates in percent.
 */
public class SendFileResults extends TestResults {

	public SendFileResults(UUID uuid) {
		super(TestResults.SEND_FILE, uuid);
		set("countSent", 0.0);
		set("countReceived", 0.0);
		set("fileSize", 0.0);
		set("timeInit", 0.0);
		set("timeEnd", 0.0);
		set("averageTimeEndToEnd", 0.0);
		set("averageTimeToReceive", 0.0);
		set("filePerSecond", 0.0);
		set("sendSuccessRate", 0.0);
		set("receiveSuccessRate", 0.0);
	}

	public double getCountSent() {
		return value("countSent");
	}

	public void setCountSent(double value) {
		set("countSent", value);
	}

	public double getCountReceived() {
		return value("countReceived");
	}

	public void setCountReceived(double value) {
		set("countReceived", value);
	}

	public void setFileSize(double value) {
		set("fileSize", value);
	}

	public double getTimeInit() {
		return value("timeInit");
	}

	public void setTimeInit(double value) {
		set("timeInit", value);
	}

	public double getTimeEnd() {
		return value("timeEnd");
	}

	public void setTimeEnd(double value) {
		set("timeEnd", value);
	}

	public double getAverageTimeEndToEnd() {
		return value("averageTimeEndToEnd");
	}

	public void setAverageTimeEndToEnd(double value) {
		set("averageTimeEndToEnd", value);
	}

	public double getAverageTimeToReceive() {
		return value("averageTimeToReceive");
	}

	public double getFilePerSecond() {
		return value("filePerSecond");
	}

	public void setFilePerSecond(double value) {
		set("filePerSecond", value);
	}

	/**
	 * Sends that went out, in percent of those tried: every counted send was handed to the stack.
	 */
	public void setSendSuccessRate() {
		set("sendSuccessRate", getCountSent() > 0 ? 100.0 : 0.0);
	}

	/**
	 * Deliveries in percent of those expected: each send goes to numberOfRecipients.
	 */
	public void setReceiveSuccessRate(int numberOfRecipients) {
		double expected = getCountSent() * numberOfRecipients;
		set("receiveSuccessRate", expected > 0 ? getCountReceived() * 100.0 / expected : 0.0);
	}

	/**
	 * The average end-to-end time as the time to receive.
	 */
	public void setAverageTimeToReceive() {
		set("averageTimeToReceive", getAverageTimeEndToEnd());
	}

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * When the file went out: the start of the send window.
	 */
	public Timestamp getTimeSent() {
		return new Timestamp((long) getTimeInit());
	}

	private double value(String key) {
		Double value = testResultsHash.get(key);
		return value == null ? 0.0 : value;
	}
}
