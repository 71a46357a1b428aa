/*
 * Robolectric tests that run CMPTools against the UMP stubs and check both the consent status it
 * reports and the messages it sends to Unity, which the UnityPlayer stub logs under the tag Unity.
 * Each test starts from a fresh activity with isReset cleared, and most go through gather, which
 * initialises CMPTools, calls Update and then answers the consent dialog if one is open. Within a
 * test, the status the stub stores stays in place across calls, and the later steps of several
 * tests rely on that.
 */
package com.game;

import static com.game.CMPTools.*;
import static com.game.UnityHostExample.closeForm;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMPToolsTest {
    private final List<String> ids = List.of("ID1");
    private Activity activity;

    @Before
    public void setUp() {
        // isReset is a static on CMPTools, so it must be cleared here; otherwise a test that sets
        // it to true would affect the tests that run after it.
        isReset = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Keeps only the message texts logged under the tag, in order, so whole lists can be compared
     * exactly.
     */
    private List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /**
     * Gives true only when a consent dialog was open and was closed with its positive button.
     */
    private boolean gather(boolean test) {
        InitCMPTools(ids, test, activity);
        Update(activity);
        return closeForm();
    }

    @Test
    public void testModeShowsFormAndObtainsConsent() {
        assertTrue(gather(true));
        assertEquals(List.of("CMP.OnInitSuccess()"), log("Unity"));
        // 3 is OBTAINED, which the stub stores when the dialog is dismissed.
        assertEquals(3, getConsentStatus());
        assertTrue(CanRequestAds());
    }

    @Test
    public void normalModeNeedsNoFormAndKeepsObtained() {
        assertFalse(gather(false));
        assertEquals(List.of("CMP.OnInitSuccess()"), log("Unity"));
        // 1 is NOT_REQUIRED, because the stub asks for consent only under the EEA debug geography.
        assertEquals(1, getConsentStatus());
        assertTrue(CanRequestAds());
        gather(true);
        gather(false);
        // The stub never overwrites a stored OBTAINED, so the later non-test update keeps 3.
        assertEquals(3, getConsentStatus());
    }

    @Test
    public void errorsSendStep1OrStep2Payload() {
        InitCMPTools(ids, true, activity);
        Update(activity);
        // A second Update while the first dialog is still open makes the stub answer with
        // INVALID_OPERATION, which shows up as the Step 2 payload.
        Update(activity);
        // With no active network, the stub's info request fails with INTERNET_ERROR, so both
        // following calls send the Step 1 payload.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Update(activity);
        Update2(activity);
        String step1 = "CMP.OnInitFaild({\"Step\":1,\"ErrorCode\":2,\"Message\":\"No network\"})";
        assertEquals(List.of("CMP.OnInitSuccess({\"Step\":2,\"ErrorCode\":3,\"Message\":\"Form is showing\"})",
                step1, step1), log("Unity"));
    }

    @Test
    public void update2RefreshesStatusWithoutForm() {
        InitCMPTools(ids, true, activity);
        Update2(activity);
        assertFalse(closeForm());
        assertEquals(List.of("CMP.OnUpdated()"), log("Unity"));
        // 2 is REQUIRED: Update2 refreshes the status but shows no form, so ads stay blocked.
        assertEquals(2, getConsentStatus());
        assertFalse(CanRequestAds());
    }

    @Test
    public void resetForgetsConsentAndBringsFormBack() {
        gather(true);
        ResetStatus();
        assertEquals(0, UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        // The stored status is back to UNKNOWN, yet the test expects CMPTools to still report 3.
        assertEquals(3, getConsentStatus());
        Update(activity);
        assertTrue(closeForm());
        isReset = true;
        // With isReset true, initialisation is expected to clear the OBTAINED status that was
        // stored just before.
        InitCMPTools(ids, true, activity);
        assertEquals(0, UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
    }

    @Test
    public void callsBeforeInitSendNothing() throws Exception {
        // Setting the private static field to null through reflection puts CMPTools back in its
        // uninitialised state.
        var info = CMPTools.class.getDeclaredField("consentInformation");
        info.setAccessible(true);
        info.set(null, null);
        Update(activity);
        Update2(activity);
        ResetStatus();
        assertEquals(List.of(), log("Unity"));
        // Each of the three calls is expected to log this line under the tag CMPTools and send
        // nothing to Unity.
        assertEquals(3, log("CMPTools").stream().filter("CMPTools:先初始化"::equals).count());
    }

    @Test
    public void formErrorPayloadEscapesMessage() {
        // Quotes and backslashes in the message must come out escaped, and a null message is
        // written as the text null.
        assertEquals("{\"Step\":2,\"ErrorCode\":1,\"Message\":\"a\\\"b\\\\c\"}", serializeFormError(new FormError(1, "a\"b\\c"), 2));
        assertEquals("{\"Step\":1,\"ErrorCode\":2,\"Message\":\"null\"}", serializeFormError(new FormError(2, null), 1));
    }
}
