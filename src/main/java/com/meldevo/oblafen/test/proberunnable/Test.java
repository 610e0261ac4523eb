/*
 * Abstract base for repeated probe tests: it keeps the repetition count, the pause between rounds,
 * a UUID and a name, and subclasses do the work of each run in doRun.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.utils.RunnableTask;

import java.util.UUID;

/**
 * Test abstract class for running tests repeatedly at specified time intervals
 * 
 */
public abstract class Test extends RunnableTask implements Cloneable {
	
	/**
	 * Subclasses read -1 as repeat until aborted.
	 */
	protected int numberOfRepetitions;
	/**
	 * Milliseconds; subclasses pass it to Thread.sleep.
	 */
	protected long interval;
	protected UUID uuid;
	protected String testName = "";
	
	public Test(int numberOfRepetitions, long interval, UUID uuid, String testName){
		this.numberOfRepetitions = numberOfRepetitions;
		this.interval = interval;
		this.uuid = uuid;
		this.testName = testName;
	}
	
	/**
	 * Returns null instead of throwing when the superclass refuses to clone, so callers must check
	 * for null.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
		    // call superclass implementation
		    o = super.clone();
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace(System.err);
		}
		return o;
	}
	
	/**
	 * Gets the test case UUID
	 * @return the uuid 
	 */
	public UUID getTestUUID(){
		return this.uuid;
	}
	
	/**
	 * Gets the test case name
	 * @return the testName 
	 */
	public String getTestName(){
		return this.testName;
	}

	@Override
	public abstract void doRun();
}
