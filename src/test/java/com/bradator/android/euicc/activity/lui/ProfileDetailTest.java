package com.bradator.android.euicc.activity.lui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.EuiccManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.DownLoadPreCheckNetworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import euicc.PreferenceStore;
import stubs.euicc.ShadowEuiccManager;
import support.Host;

/** The profile detail and operations by intent, over the stand-in eUICC (Personal enabled, Travel and Work not). */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailTest {
    private static final String TRAVEL = "89332000000000000027";
    private static final String WORK = "89493000000000000035";

    /**
     * Fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the most recent dialog is returned, so it must be read right after the click that opens
     * it; a dialog that is not an AlertDialog fails the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Answers the dialog with its positive button and lets the stand-in's answer arrive. */
    private static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static LUISettingActivity detail(String iccid) {
        return Robolectric.buildActivity(LUISettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LUISettingActivity.class).putExtra("profile_iccid", iccid)).setup().get();
    }

    /**
     * Runs before every test, since every test drives its screens through performClick.
     */
    @Before
    public void clicksEnabled() {
        Host.enableClicks();
    }

    @Test
    public void detailShowsProfileSwitchesRenamesAndErases() {
        // The screen takes the download time from PreferenceStore under the ICCID, so the time is
        // stored before the screen is built and its first read finds it.
        PreferenceStore.INSTANCE.put(TRAVEL, "2024-05-01 10:00");
        LUISettingActivity a = detail(TRAVEL);
        // The six detail lines are joined with | so that one assertion shows every mismatch at
        // once.
        assertEquals("ICCID: " + TRAVEL + "|Profile type: 2|Name: Travel|Provider: Roam Far|State: Inactive|Downloaded: 2024-05-01 10:00",
                String.join("|", text(a, R.id.iccid_tv), text(a, R.id.profile_type_tv), text(a, R.id.name_tv),
                        text(a, R.id.provider_tv), text(a, R.id.state_tv), text(a, R.id.time_tv)));

        // Travel is inactive and Personal active, so the switch asks first; the state line must
        // not change until the dialog is confirmed.
        a.findViewById(R.id.switch_layout).performClick();
        AlertDialog ask = dialog();
        assertEquals("Only one eSIM can be active. Switching to Travel turns off Personal.",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals("State: Inactive", text(a, R.id.state_tv));
        confirm(ask);
        assertEquals("State: Active", text(a, R.id.state_tv));

        // Clicking the switch on the now active Travel disables it again once confirmed.
        a.findViewById(R.id.switch_layout).performClick();
        confirm(dialog());
        assertEquals("State: Inactive", text(a, R.id.state_tv));

        shadowOf(a).clickMenuItem(R.id.action_modify);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.subscription_name_tv)).setText(" Holiday ");
        // The padded " Holiday " is shown as "Holiday", so the screen trims the name before it is
        // applied.
        confirm(rename);
        assertEquals("Name: Holiday", text(a, R.id.name_tv));

        // A confirmed erase closes the screen, drops the stored download time and leaves no
        // subscription id for the ICCID (-1).
        a.findViewById(R.id.erase_btn).performClick();
        confirm(dialog());
        assertTrue(a.isFinishing());
        assertEquals("-", PreferenceStore.INSTANCE.get(TRAVEL, "-"));
        assertEquals(-1, a.getSubscriptionId(TRAVEL));
        // A fresh detail screen for WORK shows - as its download time when none is found for it.
        assertEquals("Downloaded: -", text(detail(WORK), R.id.time_tv));
    }

    @Test
    public void failedEraseLeavesTheOtherOperationsWorking() throws Exception {
        // The card JSON is read from the working directory so that it can be altered and then
        // restored below.
        String card = new String(Files.readAllBytes(Paths.get("stubs/euicc.json")));
        LUISettingActivity a = detail(TRAVEL);
        // Reloaded after the screen has loaded, with the first "enabled": true turned false; with
        // that card the confirmed erase fails, a toast reports it and the screen stays open.
        ShadowEuiccManager.load(card.replaceFirst("\"enabled\": true", "\"enabled\": false"));
        a.findViewById(R.id.erase_btn).performClick();
        confirm(dialog());
        assertEquals("The profile could not be removed.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Restoring the original card shows the failed erase left the screen usable: a rename
        // still goes through.
        ShadowEuiccManager.load(card);
        shadowOf(a).clickMenuItem(R.id.action_modify);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.subscription_name_tv)).setText("Holiday");
        confirm(rename);
        assertEquals("Name: Holiday", text(a, R.id.name_tv));
    }

    @Test
    public void noActiveListReadsAsNoActiveProfile() {
        RuntimeEnvironment.getApplication().getSystemService(EuiccManager.class);
        // A null active-subscription list must read as no profile active, not as an error.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
        LUISettingActivity a = detail(TRAVEL);
        assertEquals("State: Inactive", text(a, R.id.state_tv));
        a.findViewById(R.id.switch_layout).performClick();
        // With nothing active, the switch dialog only asks to use Travel and does not warn about
        // turning another profile off.
        assertEquals("Use Travel?", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    private static ActivityController<DownLoadPreCheckNetworkActivity> operate(int operation, String iccid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadPreCheckNetworkActivity.class)
                .putExtra("operation", operation).putExtra("profile_iccid", iccid);
        ActivityController<DownLoadPreCheckNetworkActivity> controller = Robolectric.buildActivity(DownLoadPreCheckNetworkActivity.class, intent).setup();
        Host.settle();
        return controller;
    }

    /** Checks the toast and the refresh result, then destroys the finished screen as the system would. */
    private static DownLoadPreCheckNetworkActivity assertRefreshed(ActivityController<DownLoadPreCheckNetworkActivity> controller, String toast) {
        DownLoadPreCheckNetworkActivity a = controller.get();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Each successful operation ends with result code 10001 and luisetting_refresh set to
        // true.
        assertEquals(10001, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("luisetting_refresh", false));
        controller.destroy();
        return a;
    }

    @Test
    public void operationsByIntentEnableDeleteAndEraseAll() {
        assertTrue(assertRefreshed(operate(0, TRAVEL), "Profile enabled").hasActiveEmbeddedSubscription(TRAVEL));
        assertEquals(-1, assertRefreshed(operate(2, WORK), "Profile deleted").getSubscriptionId(WORK));
        assertRefreshed(operate(3, null), "Reset success");
        assertTrue(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class).getAllSubscriptionInfoList().isEmpty());
    }

    @Test
    public void operationWaitsForItsResolutionAndIsNotSentAgain() {
        ActivityController<DownLoadPreCheckNetworkActivity> controller = Robolectric.buildActivity(DownLoadPreCheckNetworkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownLoadPreCheckNetworkActivity.class)
                        .putExtra("operation", 0).putExtra("profile_iccid", TRAVEL)).setup();
        // without the privilege the stand-in asks for the user's consent
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EMBEDDED_SUBSCRIPTIONS");
        Host.settle();
        DownLoadPreCheckNetworkActivity a = controller.get();
        // The consent intent is kept and started by hand later, playing the system's part.
        Intent consent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertFalse(a.isFinishing());
        // the consent screen covers this one; coming back sends nothing again
        controller.pause().stop().restart().resume();
        Host.settle();
        // Any second started activity would mean the operation was sent again on resume.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Confirming in ConfirmDialogActivity answers the held operation; only then does the
        // screen finish with 10001 and Travel active.
        Robolectric.buildActivity(ConfirmDialogActivity.class, consent).setup().get().findViewById(R.id.confirmation_comfirm).performClick();
        Host.settle();
        assertTrue(a.isFinishing());
        assertEquals(10001, shadowOf(a).getResultCode());
        assertTrue(a.hasActiveEmbeddedSubscription(TRAVEL));
    }

    @Test
    public void unknownIccidSendsNothing() {
        DownLoadPreCheckNetworkActivity a = operate(2, "89000000000000000000").get();
        assertFalse(a.isFinishing());
        assertEquals(3, RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class).getAllSubscriptionInfoList().size());
    }
}
