/* Stand-in for the LINE SDK (not served): the API client of one channel. */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
    final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /** Logs the player out of this channel. */
    public void logout() {
        // Returns nothing, unlike the LINE SDK's logout, which returns a LineApiResponse.
        LineLoginApi.signedInUsers.remove(channelId);
    }
}
