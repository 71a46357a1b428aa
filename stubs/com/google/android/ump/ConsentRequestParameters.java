// Replacement for Google's UMP SDK.
package com.google.android.ump;

public class ConsentRequestParameters {
    boolean eea;

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            params.eea = settings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            return this;
        }

        /**
         * Drops the flag; real UMP sends it with the request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) { return this; }

        public ConsentRequestParameters build() { return params; }
    }
}
