package ir.cafebazaar.poolakey;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;

/**
 * Stand-in for poolakey's Connection (Cafe Bazaar's in-app billing library, served by no registry here): the
 * state of the connection to the store, Connected from the moment connectionSucceed is told.
 */
public class Connection {
    private final ConnectionCallback callback;
    private ConnectionState state = ConnectionState.Disconnected.INSTANCE;

    Connection(ConnectionCallback callback) {
        this.callback = callback;
    }

    void connected() {
        state = ConnectionState.Connected.INSTANCE;
        callback.succeed();
    }

    public ConnectionState getState() {
        return state;
    }

    public void disconnect() {
        state = ConnectionState.Disconnected.INSTANCE;
        callback.disconnect();
    }
}
