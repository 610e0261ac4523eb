package com.meldevo.oblafen.gaming;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.OblafenException;
import oblafen.gaming.GameInvitation;
import oblafen.gaming.GameRoom;
import oblafen.gaming.GamingListener;
import oblafen.gaming.GamingService;

/**
 * Gaming service backed by a native peer; the native layer calls the private on* methods for
 * invitations and matchmaking.
 */
public class GamingServiceImpl
    extends InternalService
    implements GamingService
{
    // peer represents a pointer from JNI to native object.
    @SuppressWarnings({"InstanceVariableMayNotBeInitializedByReadObject", "UnusedDeclaration", "unused"})
    private long peer;

    // Indicates whether the client is running in portal mode
    private boolean isPortalMode = false;

    // Gaming listener notified of incoming invitations and terminated matchmaking sessions
    private GamingListener listener = null ;

    // URI of the current game
    private String currentGameURI;

    // Name of the current game
    //  => Used to accept/reject incoming invitations
    private String currentGameName;

    // JNI initialization IDs.
    private static native void initIDs();

    static {
        initIDs();
    }

    /**
     * Constructor
     */
    public GamingServiceImpl(OblafenClientImpl client, String gameUri) {
        super(client);
        // Native initialization.
        create(client);
        // The service is marked active right after native creation.
        setServiceState(4);

        isPortalMode = client.isInPortal();
        if (!isPortalMode) {
            // Outside portal mode gameUri must be non-null and contain '@', otherwise indexOf
            // returns -1 and substring throws.
            currentGameURI = gameUri;
            int offset = 0;
            int prefix = 4;
            // For "sip:chess@host" the name is "chess"; with no "sip:" it is taken from index 0 up
            // to '@'.
            int index = currentGameURI.indexOf("sip:");
            if (index > -1)
                offset = index + prefix;
            currentGameName = currentGameURI.substring(offset ,
                                                          currentGameURI.indexOf((int)'@'));
        }
    }

    public String getName() {
        return "gaming";
    }

    public void onProvisioned() {
    }

    public void onSignIn() {
    }

    public void onSignOut() {
    }

    /**
     * The listener is cleared first so native callbacks arriving during shutdown are ignored.
     */
    public void terminate() {
        listener = null;
        onSignOut();
        setServiceState(0);
        // Frees the native peer; the service must not be used afterwards.
        free();
    }

    /**
     * Send a game invitation to other clients.
     *
     * @param sipUris Designates the participants of the invitation.
     *
     * @return The GameRoomImpl instance for this interaction
     */
    public GameRoom sendGameInvitation(String recipient, String game, String context, String[] sipUris) {
        // The recipient, game and context arguments are passed as the native domain, application
        // and message parameters.
        return nativeSendGameInvitation(sipUris,  recipient, game, context, isPortalMode);
    }

    private native GameRoomImpl nativeSendGameInvitation(String[] sipUris, String domain,
                                                         String application, String message, boolean isPortalMode);

    /**
     * Schedules a GameRoomImpl for a set of participants.
     *
     * @param domain The domain for the GameRoomImpl outcome reporting.
     * @param application The local application initiating the GameRoomImpl interaction.
     * @param message Specifies the content of the invitation.
     * @param sipUris Designates the participants of the invitation.
     * @param declinationPeriod The period during which invited participants may decline.
     *
     * @return The GameRoomImpl instance for this interaction
     */
    public GameRoom scheduleGame(String domain, String application, String message, String[] sipUris, int declinationPeriod) {
        return nativeScheduleGame(sipUris, domain, application, message, declinationPeriod);
    }

    private native GameRoomImpl nativeScheduleGame(String[] sipUris, String domain, String application, String message,
                                                   int declinationPeriod);

    /**
     * Starts a matchmaking session.
     * @param domain The domain of the matchmaking session.
     * @param application The local application initiating the GameRoomImpl interaction.
     * @param message The message to be used to qualify the session.
     */
    public String startMatchmakingSession(String domain, String application, String message) {
        return nativeStartMatchmakingSession(domain, application, message);
    }

    private native String nativeStartMatchmakingSession(String domain, String application, String message);

    /**
     * Stops a matchmaking session.
     */
    public void stopMatchmakingSession(String matchMakingSessionUri) {
        nativeStopMatchmakingSession(matchMakingSessionUri);
    }

    private native void nativeStopMatchmakingSession(String matchMakingSessionUri);

    /**
     * Rejoin a GameRoomImpl.
     *
     * @param uri The SIP URI of the application or community to be rejoined.
     * @param application The local application initiating the GameRoomImpl interaction.
     * @param gameRoomKey The key of the GameRoomImpl participation.
     *
     * @return The result associated with the rejoin.
     */
    public GameRoom joinGameRoom(String uri, String application, String gameRoomKey) {
        return nativeRejoinRoom(uri, application, gameRoomKey);
    }

    private native GameRoomImpl nativeRejoinRoom(String uri, String application, String gameRoomKey);


    /**
     * Adds a gaming listener.
     *
     * @param listener A gaming listener instance.
     */
    public void setGamingListener(GamingListener listener) {
        this.listener = listener;
    }

    /**
     * Frees up the native peer.
     */
    private synchronized native void free();

    /**
     * Native initialize method called by the constructor.
     */
    private native void create(Object oblafenApplicationImpl);


    /**
     * Method called from within the native layer as a signal for an incoming invitation
     */
    private void onIncomingGameSession(GameInvitation invite) {
        // A null room or game name throws here before the accept check.
        System.out.println("INVITATION game-name: " + invite.getGameRoom().getGameName());
        System.out.println("       OUR game-name: " + currentGameName);
        // Check if the invite targets the current game
        boolean acceptInvite = invite.getGameRoom().getGameName().equals(currentGameName) ||
                invite.getType() != 0;
        // Invitations with no listener set are rejected rather than left pending.
        if (acceptInvite && (listener != null)) {
            listener.onIncomingInvitation(invite);
        }
        else {
            // Reject the invitation.
            try {
                // A failure to reject is ignored, since the caller is native and has no way to
                // handle it.
                invite.reject();
            }
            catch(OblafenException e) {
                // Nothing really to do.
            }
        }
    }

    /**
     * Method called from within the native layer to signal that a matchmaking session was terminated.
     */
    private void onMatchmakingTerminated(String reason) {
        if (listener != null) {
            listener.onMatchmakingTerminated(reason);
        }
    }

    /**
     * Finds pending games.
     *
     * @param context The context for which a game room is found.
     * @return Array of pending game URIs or empty array if none matching
     */
    public  String[] findPendingGames(String context) {
        try {
            // A OblafenException yields an empty array; a null returned by the native call is passed
            // through unchanged.
            return nativeFindPendingGames(context);
        } catch (OblafenException e) {
            // Nothing to do, return empty array
        }
        return new String[0];
    }

    private native String[] nativeFindPendingGames(String context) throws OblafenException;

    /**
     * Gets pending game invitations. These are <code>GameInvitation</code> objects that have
     * been received, but not yet approved nor denied.
     *
     * @return array of pending game invitations
     */
    public GameInvitation[] getPendingGameInvitations() {
        try {
            return nativeGetPendingGameInvitations();
        } catch (OblafenException e) {
            // Nothing to do, return empty array
        }
        // A failure is reported as an empty array, the same as when nothing is pending.
        return new GameInvitation[0];
    }

    private native GameInvitation[] nativeGetPendingGameInvitations() throws OblafenException;

    public void addTrophy(int trophyId) {
        nativeAddTrophy(trophyId);
    }

    private native void nativeAddTrophy(int trophyId);
}
