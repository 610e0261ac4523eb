package oblafen.gaming;

public interface GameRoomListener {
	void onGameUpdated(GameInfo session);

	/**
	 * Passes both the new and the previous score, so listeners can compute the change.
	 */
	void onScoreUpdated(GameInfo session, int score,
			int previousScore);

	void onGameMessage(GameInfo session, String message);

	void onGameDataReceived(GameInfo session, String fromMember, String command,
                        String contentType, byte[] data);


}
