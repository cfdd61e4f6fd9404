/* Stand-in for Google Play Games Services v2: sign-in, over the account that PlayGames keeps. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import static com.google.android.gms.games.PlayGames.signedIn;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
    }

    /** The sign-in screen: the host's answer signs that player in; no answer is a cancel. */
    public Task<AuthenticationResult> signIn() {
        PlayGames.signedInPlayer = PlayGames.signInAnswer;
        return isAuthenticated();
    }

    /** A one-time code for the game's server, for the web client id given. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        // The code is built locally here, while Play Games gets it from Google's servers.
        return signedIn("auth-code:" + serverClientId + ":" + PlayGames.signedInPlayer);
    }
}
