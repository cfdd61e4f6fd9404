/*
 * Stand-in for the LINE SDK (not served): the login screen of the LINE app. Its intent names the
 * channel and a fresh nonce; the host answers it as the LINE app would, with `answer` (the player
 * signs in) or with no data (the player cancels), and `getLoginResultFromIntent` reads that answer.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    /** Channel id → the LINE user signed in to it. */
    public static final Map<String, String> signedInUsers = new ConcurrentHashMap<>();

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // The params are ignored here, while the LINE SDK builds its login request from them.
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId).putExtra("nonce", UUID.randomUUID().toString());
    }

    /** The LINE app's answer to [login] when the player signs in as [userId]: the user, an id token for the channel and the nonce. */
    public static Intent answer(Intent login, String userId) {
        String channelId = login.getStringExtra("channel_id");
        String nonce = login.getStringExtra("nonce");
        return new Intent().putExtra("channel_id", channelId).putExtra("user_id", userId).putExtra("nonce", nonce)
                .putExtra("id_token", "line:" + channelId + ":" + userId + ":" + nonce);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("user_id")) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, "The player closed LINE login.");
        }
        signedInUsers.put(data.getStringExtra("channel_id"), data.getStringExtra("user_id"));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineLoginResult.Profile(data.getStringExtra("user_id")),
                new LineLoginResult.IdToken(data.getStringExtra("id_token"), data.getStringExtra("nonce")), "");
    }
}
