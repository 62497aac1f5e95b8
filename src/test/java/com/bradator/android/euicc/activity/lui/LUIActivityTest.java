/*
 * Tests LUIActivity, the profile list that MainActivity hands over to, through the eUICC and card
 * managers it reads. open builds the screen and waits until the list has three items and the first
 * row is filled in. row flattens a list row into name|provider|iccid|status. menu clicks an
 * options item and returns the newest alert dialog. defaultSmdp reads the default SM-DP+ address
 * back from EuiccCardManager. The DS subscription cache is emptied before each test;
 * dsPickerDownloadsSelectedOffer fills it by running the started services.
 */
package com.bradator.android.euicc.activity.lui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.euicc.EuiccCardManager;
import android.telephony.euicc.EuiccManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.DownLoadESIMActivity;
import com.bradator.android.euicc.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import ds.DsSubscriptionCache;
import stubs.euicc.ShadowEuiccManager;
import support.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LUIActivityTest {
    /**
     * The EID the list screen shows, also passed to the card manager's default-address calls.
     */
    private static final String EID = "89049032005244000000000000001278";
    /**
     * Set by open, or directly by a test; rows, row and menu all read it.
     */
    private LUIActivity lui;

    @Before
    public void clearCache() {
        Host.enableClicks();
        DsSubscriptionCache.INSTANCE.setSubscriptions(Collections.emptyList());
    }

    private LUIActivity open() {
        lui = Robolectric.buildActivity(LUIActivity.class).setup().get();
        // Both conditions are needed: a count of three alone can hold before the first row's text
        // has been bound.
        Host.settleUntil(() -> lui.mProfileRecycleView.getAdapter().getItemCount() == 3 && row(0).startsWith("Example Mobile Prepaid"));
        return lui;
    }

    private ViewGroup rows() {
        return lui.findViewById(R.id.profile_recycler);
    }

    private String row(int i) {
        View v = rows().getChildAt(i);
        return ((TextView) v.findViewById(R.id.name_tv)).getText() + "|" + ((TextView) v.findViewById(R.id.provider_tv)).getText()
                + "|" + ((TextView) v.findViewById(R.id.iccid_tv)).getText() + "|" + ((TextView) v.findViewById(R.id.status_tv)).getText();
    }

    private AlertDialog menu(int id) {
        // If the item opens no dialog, this returns the last dialog shown before, or null when
        // none was shown at all.
        shadowOf(lui).clickMenuItem(id);
        Host.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String defaultSmdp() {
        AtomicReference<String> address = new AtomicReference<>();
        // Runnable::run as executor runs the callback on the calling thread, so the address is
        // already set when get is called.
        lui.getSystemService(EuiccCardManager.class).requestDefaultSmdpAddress(EID, Runnable::run, (r, a) -> address.set(a));
        return address.get();
    }

    @Test
    public void mainHandsOverToLuiAndFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The intent names the system's manage-subscriptions action rather than a class, and the
        // package manager resolves it to LUIActivity.
        assertEquals(EuiccManager.ACTION_MANAGE_EMBEDDED_SUBSCRIPTIONS, next.getAction());
        assertEquals(LUIActivity.class.getName(),
                main.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(main.isFinishing());
    }

    @Test
    public void listShowsProfiles_followsChanges_tapOpensSettings() {
        open();
        assertEquals(EID, ((TextView) lui.findViewById(R.id.eid_tv)).getText().toString());
        assertEquals("Example Mobile Prepaid|Example Mobile|89441000000000000018|Enabled", row(0));
        assertEquals("Roam Far Europe|Roam Far|89332000000000000027|Disabled", row(1));
        // Switches to subscription 2 outside the screen; the list has to notice the change by
        // itself.
        lui.getSystemService(EuiccManager.class).switchToSubscription(2, PendingIntent.getBroadcast(lui, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE));
        // The second profile becomes enabled and the first turns disabled in the same refresh.
        Host.settleUntil(() -> row(1).endsWith("|Enabled"));
        assertTrue(row(0).endsWith("|Disabled"));
        rows().getChildAt(1).performClick();
        Intent next = shadowOf(lui).getNextStartedActivity();
        assertEquals(LUISettingActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen gets the tapped row's ICCID as profile_iccid.
        assertEquals("89332000000000000027", next.getStringExtra("profile_iccid"));
    }

    @Test
    public void eidViewShowsEid() {
        open();
        lui.findViewById(R.id.eid_view).performClick();
        assertEquals(EID, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void smdsAddressDialog() {
        open();
        // The DS menu item only displays the discovery address as the dialog's message.
        assertEquals("lpa.ds.gsma.com", shadowOf(menu(R.id.item_ds)).getMessage().toString());
    }

    @Test
    public void setDefaultSmdpPrefilledAndTrimmed() {
        open();
        AlertDialog dialog = menu(R.id.item_set);
        EditText input = dialog.findViewById(R.id.subscription_name_tv);
        // The field is prefilled with the current default address, and surrounding spaces are
        // trimmed before the new address is set.
        assertEquals("smdp.example-mobile.com", input.getText().toString());
        input.setText("  smdp.new.example ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settleUntil(() -> "smdp.new.example".equals(defaultSmdp()));
    }

    @Test
    public void blankSmdpInputSendsNothing() {
        open();
        AlertDialog dialog = menu(R.id.item_set);
        ((EditText) dialog.findViewById(R.id.subscription_name_tv)).setText("   ");
        // Whitespace-only input sends nothing, so the default address stays as it was.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("smdp.example-mobile.com", defaultSmdp());
    }

    @Test
    public void resetErasesProfilesRestoresDefaultSmdpToastsAndRefreshes() {
        open();
        // Changes the default address first, so that restoring it during the reset can be seen.
        lui.getSystemService(EuiccCardManager.class).setDefaultSmdpAddress(EID, "smdp.other.example", Runnable::run, (r, v) -> { });
        menu(R.id.item_reset).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the success toast the original default address is back, and the list empties once
        // it refreshes.
        Host.settleUntil(() -> "Reset success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("smdp.example-mobile.com", defaultSmdp());
        Host.settleUntil(() -> lui.mProfileRecycleView.getAdapter().getItemCount() == 0);
    }

    @Test
    public void infoOpensEuiccInfo() {
        open();
        menu(R.id.item_info);
        assertEquals(EuiccInfoActivity.class.getName(), shadowOf(lui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dsPickerDownloadsSelectedOffer() throws Exception {
        // Host.runStartedServices fills the cache, so two offers are there before the screen
        // opens.
        Host.runStartedServices();
        assertEquals(2, DsSubscriptionCache.INSTANCE.getSubscriptions().size());
        open();
        // With offers cached, opening the list shows the offer picker as the latest dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup offers = dialog.findViewById(R.id.ds_recycler_view);
        assertEquals("Blue Wave", ((TextView) offers.getChildAt(1)).getText().toString());
        // Confirming with no offer selected leaves the picker open.
        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(dialog.isShowing());
        // After the second offer is picked, confirm starts a download of its activation code with
        // download_from_ds set and closes the picker.
        offers.getChildAt(1).performClick();
        dialog.findViewById(R.id.confirm_button).performClick();
        Intent next = shadowOf(lui).getNextStartedActivity();
        assertEquals(DownLoadESIMActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1$smdp.blue-wave.net$BW-7781-2204", next.getStringExtra("scan_result"));
        assertTrue(next.getBooleanExtra("download_from_ds", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void disabledEuicc_menuDoesNothing() throws Exception {
        // replaceFirst changes only the first match of the exact text "enabled": true, so the file
        // must contain that spacing.
        String json = new String(Files.readAllBytes(Paths.get("stubs/euicc.json")));
        ShadowEuiccManager.load(json.replaceFirst("\"enabled\": true", "\"enabled\": false"));
        lui = Robolectric.buildActivity(LUIActivity.class).setup().get();
        Host.settle();
        for (int id : new int[]{R.id.item_ds, R.id.item_set, R.id.item_reset, R.id.item_info}) {
            // While the eUICC is disabled, no menu item shows a dialog, and the check after the
            // loop shows that none starts an activity.
            assertNull(menu(id));
        }
        assertNull(shadowOf(lui).getNextStartedActivity());
    }

    @Test
    public void isSameContentIgnoresOrderAndCounts() {
        // isSameContent works on an instance made with new, without Robolectric setup.
        LUIActivity a = new LUIActivity();
        // Order and duplicate counts don't matter, but a missing element makes the contents
        // differ.
        assertTrue(a.isSameContent(Arrays.asList("a", "a", "b"), Arrays.asList("b", "a")));
        assertFalse(a.isSameContent(Arrays.asList("a", "b"), Arrays.asList("a")));
        assertTrue(a.isSameContent(null, Arrays.asList("a")));
    }
}
