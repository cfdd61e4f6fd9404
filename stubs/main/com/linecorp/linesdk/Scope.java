/* Stand-in for the LINE SDK (not served): the permissions a login asks for, its profile, an OpenID Connect id token and its email. */
package com.linecorp.linesdk;

public final class Scope {
    public static final Scope PROFILE = new Scope();
    public static final Scope OPENID_CONNECT = new Scope();
    public static final Scope OC_EMAIL = new Scope();

    private Scope() {
    }
}
