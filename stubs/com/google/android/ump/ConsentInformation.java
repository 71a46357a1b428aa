// Replacement for Google's UMP SDK.
package com.google.android.ump;

import android.app.Activity;

/**
 * Lacks the UMP members isConsentFormAvailable and getPrivacyOptionsRequirementStatus.
 */
public interface ConsentInformation {
    boolean canRequestAds();
    int getConsentStatus();
    void reset();
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

    interface ConsentStatus {
        int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
