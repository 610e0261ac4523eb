/*
 * Outcome hooks of FileSender: onFileReady receives the sender itself, and onCancelled has no
 * arguments.
 */
package com.meldevo.avatar;

public interface SendFileCallback {

	 void onFileReady(FileSender source);
	 void onCancelled();
}
