package com.meldevo.oblafen.snas;

/**
 * One blocking social-network command: the caller blocks until the reply for cmdId arrives and
 * unblock() hands over its outcome. A reply that comes before block() is kept, so block() then
 * returns at once.
 */
class RequestLock {
	int cmdId;
	boolean success;
	String response;
	private boolean done;

	synchronized void block() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	synchronized void unblock() {
		done = true;
		notifyAll();
	}
}
