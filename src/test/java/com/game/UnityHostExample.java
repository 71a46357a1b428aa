/*
 * Runs CMPTools once, the way a Unity host would, taking the ids, test mode and reset flag from
 * the system properties cmp.ids, cmp.test and cmp.reset, and prints the resulting status. It also
 * supplies closeForm, which CMPToolsTest uses to answer the consent dialog.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Clicks OK on the latest dialog and then idles the main looper, so the stub's dismiss
     * listener stores OBTAINED before the caller reads the status; gives false when no dialog is
     * showing.
     */
    static boolean closeForm() {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (form == null || !form.isShowing()) return false;
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CMPTools.isReset = Boolean.getBoolean("cmp.reset");
        CMPTools.InitCMPTools(List.of(System.getProperty("cmp.ids", "").split(",")), Boolean.getBoolean("cmp.test"), activity);
        CMPTools.Update(activity);
        if (closeForm()) System.out.println("Form closed by the user");
        System.out.println("status " + CMPTools.getConsentStatus() + ", CanRequestAds " + CMPTools.CanRequestAds());
        CMPTools.Update2(activity);
        System.out.println("status after Update2 " + CMPTools.getConsentStatus());
    }
}
