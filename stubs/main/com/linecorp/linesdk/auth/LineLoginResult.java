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

    public LineApiResponseCode getResponseCode() {
        return code;
    }

    public Profile getLineProfile() {
        return profile;
    }

    public IdToken getLineIdToken() {
        return idToken;
    }

    public Error getErrorData() {
        return error;
    }

    public static class Profile {
        private final String userId;

        Profile(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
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

        public String getRawString() {
            return token;
        }

        public String getNonce() {
            return nonce;
        }
    }

    public static class Error {
        private final String message;

        Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
