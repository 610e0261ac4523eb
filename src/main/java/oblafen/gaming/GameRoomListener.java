/*
 * Callbacks for one game room: room updates, state changes with the old and new integer states,
 * score changes with the previous score, and text or binary messages from a member.
 */
package oblafen.gaming;

public interface GameRoomListener {
	void onGameRoomUpdated(GameInfo session);

	void onStateChanged(GameInfo session, int oldState, int newState);

	void onScoreUpdated(GameInfo session, int score,
			int previousScore);

	void onDataMessageReceived(GameInfo session, String message);

	void onMessageReceived(GameInfo session, String fromMember, String command,
                        String contentType, byte[] data);


}
