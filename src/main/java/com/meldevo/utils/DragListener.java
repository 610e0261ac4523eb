package com.meldevo.utils;

/**
 * Receives a notification after each handled touch event on the dragged view.
 */
public interface DragListener {
	/**
	 * Notification that the user has released the view.
	 * @param moved is true if the view was moved. false otherwise.
	 */
	void onDragFinished(boolean moved);
}
