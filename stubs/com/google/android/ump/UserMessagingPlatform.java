// Replacement for Google's UMP SDK: consent is required only for the EEA debug geography; the form is a dialog.
package com.google.android.ump;

import static com.google.android.ump.ConsentInformation.ConsentStatus.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UserMessagingPlatform {
    private static Activity showing;

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("ump", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences store = store(context);
        return new ConsentInformation() {
            public boolean canRequestAds() {
                return getConsentStatus() == OBTAINED || getConsentStatus() == NOT_REQUIRED;
            }

            public int getConsentStatus() { return store.getInt("status", UNKNOWN); }

            public void reset() { store.edit().remove("status").apply(); }

            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    onFailure.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR, "No network"));
                    return;
                }
                // The status here comes only from the EEA debug flag, not from Google's servers as
                // in UMP, and an OBTAINED status is never replaced.
                if (getConsentStatus() != OBTAINED)
                    store.edit().putInt("status", params.eea ? REQUIRED : NOT_REQUIRED).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() != REQUIRED) {
            listener.onConsentFormDismissed(null);
        } else if (showing == activity) {
            listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION, "Form is showing"));
        } else {
            showing = activity;
            // Shows a plain dialog in place of the UMP form; any dismissal stores OBTAINED,
            // whereas UMP stores the choice the user made.
            new AlertDialog.Builder(activity).setMessage("May this app use your data for ads?")
                    .setPositiveButton("OK", null)
                    .setOnDismissListener(dialog -> {
                        showing = null;
                        store(activity).edit().putInt("status", OBTAINED).apply();
                        listener.onConsentFormDismissed(null);
                    }).show();
        }
    }
}
