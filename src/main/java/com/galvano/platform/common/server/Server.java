/*
 * Holds a server base URL given at construction and hands it back unchanged; it never changes
 * afterwards.
 */
package com.galvano.platform.common.server;

/** A branch server of the platform, named by its URL; the game gives the one it was built for. */
public class Server {

    private final String mServerURL;

    public Server(String serverURL) {
        mServerURL = serverURL;
    }

    public String getServerURL() {
        return mServerURL;
    }
}
