/*
 * Declares the session operations of a BuddyService: creating, accepting, rejecting and leaving
 * sessions keyed by a session id string, sending small byte payloads or larger string payloads,
 * and querying sketch state. Events come back through listeners registered with
 * addSessionServiceListener.
 */
package oblafen.session;

import oblafen.BuddyService;

public interface SessionService extends BuddyService {
  void addSessionServiceListener(SessionServiceListener listener);

  String getMySelfUri();

  String createSession(String[] participants, String featureTag);

  void leaveSession(String sessionId);
  
  SessionInfo getSessionInfo(String sessionId);

  String[] getOngoingSession();

  void acceptSession(String sessionId);

  void sendData(String sessionId, String dataType, byte[] data);

  void sendBigData(String sessionId, String dataType, String data);

  void rejectSession(String sessionId);

  boolean isSketchImageDownloadEnabled(String sessionId);

  String getSketchDirectives(String sessionId);

  boolean isSketchImageDownloaded(String sessionId, String imId);

  String getSketchDirectivesInFile(String sessionId);

  String[] getSketchFrames(String sessionId);

  void downloadSketchImage(String sessionId, String imId);

  boolean canSketchUndo(String sessionId);
}
