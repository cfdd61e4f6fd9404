/* Stand-in for Play Billing: the page outside Play that a billing program opens, and how. */
package com.android.billingclient.api;

import android.net.Uri;

public final class LaunchExternalLinkParams {
    final int program;

    private LaunchExternalLinkParams(int program) {
        this.program = program;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int program;

        public Builder setBillingProgram(int program) {
            this.program = program;
            return this;
        }

        public Builder setLinkUri(Uri uri) {
            // The Uri, link type and launch mode are all ignored here, unlike Play Billing, which
            // uses them for the launch.
            return this;
        }

        /** What the link leads to. */
        public Builder setLinkType(int linkType) {
            return this;
        }

        /** 1 Play opens the page in a browser, 2 the game opens it. */
        public Builder setLaunchMode(int launchMode) {
            return this;
        }

        public LaunchExternalLinkParams build() {
            return new LaunchExternalLinkParams(program);
        }
    }
}
