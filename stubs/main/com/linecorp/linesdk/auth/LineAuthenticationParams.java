/* Stand-in for the LINE SDK (not served): what a login asks for. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    public static class Builder {
        public Builder scopes(List<Scope> scopes) {
            // The scopes are dropped here, while the LINE SDK sends them with the login request.
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams();
        }
    }
}
