package com.bradator.android.euicc.activity.lui;

import static android.service.euicc.EuiccService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.euicc.EuiccManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.DownLoadESIMActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.euicc.ShadowEuiccManager;
import support.Host;

/** The system's resolution dialogs, answering a download the eUICC stand-in holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResolutionDialogsTest.Recording.class)
public class ResolutionDialogsTest {

    /** The stand-in, keeping the extras of the last continueOperation. */
    @Implements(EuiccManager.class)
    public static class Recording extends ShadowEuiccManager {
        /**
         * Static, because Robolectric creates the shadow instance; each continueOperation
         * overwrites it, so only the answer of the last dialog can be read.
         */
        static Bundle extras;

        @Override
        @Implementation
        protected void continueOperation(Intent resolutionIntent, Bundle resolutionExtras) {
            extras = resolutionExtras;
            super.continueOperation(resolutionIntent, resolutionExtras);
        }
    }

    /**
     * The download screen of the latest ask call; assertVisible reads it, so it only has meaning
     * after ask.
     */
    private Activity download;

    @Before
    public void clicksEnabled() {
        Host.enableClicks();
    }

    @Test
    public void consentButtonsAnswerTheWaitingDownload() {
        Activity dialog = ask("1$smdp.blue-wave.net$CONSENT-1", ConfirmDialogActivity.class);
        click(dialog, R.id.confirmation_cancel);
        // The default of true means a missing extra would fail this check, so cancelling must send
        // false explicitly.
        assertFalse(Recording.extras.getBoolean(EXTRA_RESOLUTION_CONSENT, true));
        assertVisible(R.id.error_view);

        dialog = ask("1$smdp.blue-wave.net$CONSENT-2", ConfirmDialogActivity.class);
        click(dialog, R.id.confirmation_comfirm);
        assertTrue(Recording.extras.getBoolean(EXTRA_RESOLUTION_CONSENT));
        assertVisible(R.id.activate_done_view);
    }

    @Test
    public void codeDialogTakesTheCodeTheDownloadNeeds() {
        Activity dialog = ask("1$smdp.roam-far.com$CODE-1$$1", ConfirmationCodeActivity.class);
        assertShown(dialog, "Confirmation code", View.GONE, View.VISIBLE);
        // With the field empty, the button only shows a toast and keeps the dialog open.
        click(dialog, R.id.confirmation_code_what_button);
        assertEquals(dialog.getString(R.string.input_confirm_code), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        ((EditText) dialog.findViewById(R.id.confirmation_code_et)).setText(" 4711 ");
        // The entered " 4711 " reaches continueOperation trimmed, with policy rules not allowed.
        click(dialog, R.id.confirmation_code_what_button);
        assertTrue(dialog.isFinishing());
        assertEquals("[4711, false]", answer());
        assertVisible(R.id.activate_done_view);
    }

    @Test
    public void policyRulesAloneOrWithCode() {
        // codeDialog builds the resolution intent itself, with no download waiting; the errors
        // bitmask alone chooses the title and which views are shown.
        Activity dialog = codeDialog(RESOLVABLE_ERROR_POLICY_RULES);
        assertShown(dialog, dialog.getString(R.string.policy_rule_title), View.VISIBLE, View.GONE);
        click(dialog, R.id.confirmation_code_what_button);
        // With policy rules alone, no code is sent (null) and policy rules are allowed.
        assertEquals("[null, true]", answer());

        // With both bits set, both explanations are shown and both answers are sent.
        dialog = codeDialog(RESOLVABLE_ERROR_POLICY_RULES | RESOLVABLE_ERROR_CONFIRMATION_CODE);
        assertShown(dialog, dialog.getString(R.string.policy_rule_and_confirmation_code_title), View.VISIBLE, View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.confirmation_code_et)).setText("4711");
        click(dialog, R.id.confirmation_code_what_button);
        assertEquals("[4711, true]", answer());
    }

    /** Downloads the code until the stand-in asks for a resolution (consent: without the privilege); returns the dialog. */
    private Activity ask(String code, Class<? extends Activity> dialog) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadESIMActivity.class).putExtra("scan_result", code);
        download = Robolectric.buildActivity(DownLoadESIMActivity.class, intent).setup().get();
        // Only the consent case denies the privilege.
        if (dialog == ConfirmDialogActivity.class) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EMBEDDED_SUBSCRIPTIONS");
        }
        // Idling runs the screen's start-up work before the activate button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(download, R.id.activate_btn);
        // The intent that the download screen started must resolve to the expected dialog class
        // before the dialog is built.
        return start(shadowOf(download).getNextStartedActivity(), dialog);
    }

    private static Activity codeDialog(int errors) {
        return start(new Intent(ACTION_RESOLVE_RESOLVABLE_ERRORS).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(EXTRA_RESOLVABLE_ERRORS, errors), ConfirmationCodeActivity.class);
    }

    /** Starts the activity the manifest names for the resolution action, as the system does. */
    private static <T extends Activity> T start(Intent intent, Class<T> cls) {
        // Fails when the manifest's filter sends the intent to another activity, and with
        // NullPointerException when nothing resolves.
        assertEquals(cls.getName(), intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click runs the work the click posted, such as the continueOperation
        // call and the screen update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(Activity dialog, String title, int policy, int code) {
        assertEquals(title, ((TextView) dialog.findViewById(R.id.confirmation_code_title)).getText().toString());
        assertEquals(policy, dialog.findViewById(R.id.policy_rule_text).getVisibility());
        // The code label and the code field share one visibility.
        assertEquals(code, dialog.findViewById(R.id.confirmation_code_text).getVisibility());
        assertEquals(code, dialog.findViewById(R.id.confirmation_code_et).getVisibility());
    }

    /** The confirmation code and the policy-rule flag given to continueOperation. */
    private static String answer() {
        // Missing extras show as null for the code and as false for the flag, which is the
        // getBoolean default.
        return Arrays.asList(Recording.extras.getString(EXTRA_RESOLUTION_CONFIRMATION_CODE),
                Recording.extras.getBoolean(EXTRA_RESOLUTION_ALLOW_POLICY_RULES)).toString();
    }

    private void assertVisible(int id) {
        assertEquals(View.VISIBLE, download.findViewById(id).getVisibility());
    }
}
