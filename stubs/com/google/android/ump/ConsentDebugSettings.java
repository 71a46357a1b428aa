// Replacement for Google's UMP SDK. An emulator is always a test device: ids are not matched.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    int debugGeography;

    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        private final ConsentDebugSettings settings = new ConsentDebugSettings();

        public Builder(Context context) {}

        public Builder setDebugGeography(int geography) {
            settings.debugGeography = geography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) { return this; }

        public ConsentDebugSettings build() { return settings; }
    }
}
