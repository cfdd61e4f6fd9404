/* Stand-in for the LINE SDK (not served): the permissions a login asks for, by the names the caller uses. */
package com.linecorp.linesdk;

public final class Scope {
    public static final Scope c = new Scope();
    public static final Scope g = new Scope();
    public static final Scope h = new Scope();

    private Scope() {
    }
}
