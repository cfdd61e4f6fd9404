/* Stand-in for Play Billing: turns on a billing program for the client. */
package com.android.billingclient.api;

public final class EnableBillingProgramParams {
    final int program;

    private EnableBillingProgramParams(int program) {
        this.program = program;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public interface Listener {
        void onResult(BillingResult billingResult);
    }

    public static final class Builder {
        private int program;

        public Builder setBillingProgram(int program) {
            this.program = program;
            return this;
        }

        /** Hears about the program's later events. */
        public Builder setDeveloperProvidedBillingListener(Listener listener) {
            // The listener is ignored here, so no later program events reach it, unlike Play
            // Billing.
            return this;
        }

        public EnableBillingProgramParams build() {
            return new EnableBillingProgramParams(program);
        }
    }
}
