/*
 * Wraps the User Messaging Platform consent flow for a Unity game: static methods are called from
 * Unity, and results go back through UnityPlayer.UnitySendMessage to an object named "CMP".
 * InitCMPTools must run first, because it builds the shared request parameters and obtains the
 * ConsentInformation that the other methods read. Update refreshes consent info and then shows the
 * form if one is required, while Update2 only refreshes. Both store the resulting status in a
 * static field that getConsentStatus returns, and turn errors into a small JSON string tagged with
 * the step that failed.
 */
package com.game;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class CMPTools {
    /**
     * Read only inside InitCMPTools, so it must be set to true before that call for stored consent
     * to be cleared.
     */
    public static boolean isReset = false;

    /**
     * Unlike the other methods there is no null check here, so calling this before InitCMPTools
     * throws a NullPointerException.
     */
    public static boolean CanRequestAds() {
        return consentInformation.canRequestAds();
    }

    private static ConsentInformation consentInformation;
    static ConsentRequestParameters params;

    public static boolean isTestMode;
    public static List<String> testIds;
    public static String TAG = "CMPTools";
    /**
     * Holds the status captured in the most recent Update or Update2 callback; it stays 0 until
     * one of those callbacks runs.
     */
    static int ConsentStatus;
    static Activity context;

    public static void InitCMPTools(List<String> data, boolean isTest, Activity mainActivity) {
        testIds = data;
        isTestMode = isTest;
        Log.d(TAG, "InitCMPTools: JAVA层开始打开CMPActivity");
        params = null;

        if (isTestMode) {
            ConsentDebugSettings.Builder builder = new ConsentDebugSettings.Builder(mainActivity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
            // Each entry in data becomes a hashed test device id, so data must be non-null in test
            // mode or size() throws.
            for (int i = 0; i < testIds.size(); i++) {
                builder.addTestDeviceHashedId(testIds.get(i));
            }
            ConsentDebugSettings debugSettings = builder.build();
            params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        } else {
            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        // The reset below runs before the status is logged, so the logged value already reflects
        // the cleared state.
        consentInformation = UserMessagingPlatform.getConsentInformation(mainActivity);
        Log.w(TAG, "CMPTools:是否执行清理 " + isReset);
        if (isReset) consentInformation.reset();
        Log.w(TAG, "CMPTools:同意状态开始检测 " + consentInformation.getConsentStatus());


    }

    /**
     * Before initialization this only logs a warning, because there is no ConsentInformation to
     * reset yet.
     */
    public static void ResetStatus() {
        if (consentInformation != null)
            consentInformation.reset();
        else
            Log.w(TAG, "CMPTools:先初始化");

    }

    /**
     * 初始化谷歌sdk，检查状态，启动同意屏
     */
    public static void Update(Activity mainActivity) {
        if (consentInformation == null) {
            Log.w(TAG, "CMPTools:先初始化");
            return;
        }
        Log.w(TAG, "====CMPTools:初始化.....");
        // Both callbacks run asynchronously after this call returns, so Unity learns the outcome
        // only through the messages sent from them.
        consentInformation.requestConsentInfoUpdate(
                mainActivity,
                params,
                () -> {
                    Log.w(TAG, "CMPTools:同意状态弹窗前检测 " + consentInformation.getConsentStatus());
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            mainActivity,
                            loadAndShowError -> {
                                // A non-null error is only logged here and execution falls
                                // through, so Unity receives OnInitSuccess in both cases, with the
                                // error JSON or an empty string as its payload.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, "CMPTools:" + String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                    Log.w(TAG, "CMPTools:请求出问题 回调Unity");

                                }
                                Log.w(TAG, "======CMPTools:同意状态弹窗结束检测 " + consentInformation.getConsentStatus());
                                Log.w(TAG, "CMPTools:请求成功 回调Unity");
                                ConsentStatus = consentInformation.getConsentStatus();
                                // Step 2 marks a failure while loading or showing the form.
                                UnityPlayer.UnitySendMessage("CMP", "OnInitSuccess", serializeFormError(loadAndShowError, 2));
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, "CMPTools:" + String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    Log.w(TAG, "=====CMPTools:同意状态错误时检测 " + consentInformation.getConsentStatus());
                    ConsentStatus = consentInformation.getConsentStatus();
                    // Step 1 marks a failure of the consent info request itself, before any form
                    // is involved.
                    UnityPlayer.UnitySendMessage("CMP", "OnInitFaild", serializeFormError(requestConsentError, 1));

                });
    }

    public static void Update2(Activity mainActivity) {
        if (consentInformation == null) {
            Log.w(TAG, "CMPTools:先初始化");
            return;
        }
        Log.w(TAG, "====CMPTools:初始化.....");
        consentInformation.requestConsentInfoUpdate(
                mainActivity,
                params,
                () -> {
                    // No form is shown on this path; Unity receives OnUpdated with an empty
                    // payload and can read the new status through getConsentStatus.
                    ConsentStatus = consentInformation.getConsentStatus();
                    Log.w(TAG, "CMPTools:同意状态弹窗前检测 (Update)" + consentInformation.getConsentStatus());
                    UnityPlayer.UnitySendMessage("CMP", "OnUpdated", "");
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, "CMPTools:" + String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    Log.w(TAG, "=====CMPTools:同意状态错误时检测 " + consentInformation.getConsentStatus());
                    ConsentStatus = consentInformation.getConsentStatus();

                    UnityPlayer.UnitySendMessage("CMP", "OnInitFaild", serializeFormError(requestConsentError, 1));

                });
    }

    public static int getConsentStatus() {
        return ConsentStatus;
    }

    /**
     * Backslashes are escaped before quotes so the added escape backslashes are not doubled. For
     * example, step 1, code 3 and the message He said "hi" give
     * {"Step":1,"ErrorCode":3,"Message":"He said \"hi\""}. A null message becomes the text null
     * through String.valueOf.
     */
    static String serializeFormError(FormError error, int step) {
        if (null == error)
            return "";
        // Escape the message so it stays a valid JSON string
        String message = String.valueOf(error.getMessage()).replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"Step\":" + step + ",\"ErrorCode\":" + error.getErrorCode() + ",\"Message\":\"" + message + "\"}";
    }

}
