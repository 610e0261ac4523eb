package com.meldevo.media;

/**
 * The stream that an RTMPConnection is playing or publishing; closing it ends the connection's
 * media, and a closed stream stays closed.
 */
class RTMPStream {
    private RTMPConnection connection;

    RTMPStream(RTMPConnection connection) {
        this.connection = connection;
    }

    boolean isOpen() {
        return connection != null;
    }

    void close() {
        com.meldevo.utils.Log.logToSinks("RTMPStream: close: connection=", connection);
        connection = null;
    }
}
