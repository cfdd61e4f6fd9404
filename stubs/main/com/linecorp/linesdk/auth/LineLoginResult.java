/* Stand-in for the LINE SDK (not served): how a login ended, with the player's profile and id token. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginResult {
    private final LineApiResponseCode code;
    private final Profile profile;
    private final IdToken idToken;
    private final Error error;

    LineLoginResult(LineApiResponseCode code, Profile profile, IdToken idToken, String message) {
        this.code = code;
        this.profile = profile;
        this.idToken = idToken;
        this.error = new Error(message);
    }

    public LineApiResponseCode k() {
        return code;
    }

    public Profile i() {
        return profile;
    }

    public IdToken h() {
        return idToken;
    }

    public Error e() {
        return error;
    }

    public static class Profile {
        private final String userId;

        Profile(String userId) {
            this.userId = userId;
        }

        public String c() {
            return userId;
        }
    }

    public static class IdToken {
        private final String token;
        private final String nonce;

        IdToken(String token, String nonce) {
            this.token = token;
            this.nonce = nonce;
        }

        public String f() {
            return token;
        }

        public String e() {
            return nonce;
        }
    }

    public static class Error {
        private final String message;

        Error(String message) {
            this.message = message;
        }

        public String c() {
            return message;
        }
    }
}
