/*
 * Drives the profile download screens under Robolectric, from the profile list through the
 * pre-download screens and the network check to the scanner or manual input, and then
 * DownLoadESIMActivity with its question, done and error views. Each test builds the activities
 * itself: it reads the intent one screen started and opens the next screen with it, and it runs
 * the main looper so that posted and delayed work takes place. The download helper checks the
 * common end state of a finished download and returns its result intent.
 */
package com.bradator.android.euicc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.lui.LUIActivity;
import com.bradator.android.euicc.service.DSService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;


import euicc.PreferenceStore;
import euicc.parser.ProfileInfo;
import support.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The add-carrier flow, the scanner, manual input and the download, on the eUICC and QR stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    @Before
    public void clicksEnabled() {
        Host.enableClicks();
    }

    @After
    public void noImage() {
        // The scanned-code test sets this property to a temporary PNG path, and system properties
        // last for the whole JVM, so clearing it keeps the path out of later tests.
        System.clearProperty("qrcode.image");
    }

    /**
     * Takes the next intent from the shadow's queue of started activities and asserts that it
     * targets cls, so each call uses up one start. If nothing was started the intent is null and
     * the test fails at getComponent.
     */
    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity is
     * already on screen.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE read as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Advances the main looper by 800 ms of virtual time, so anything the check screen posts with
     * a delay up to that length runs before the caller inspects the screen.
     */
    private static Activity checkNetwork(Intent intent) {
        Activity check = open(DownLoadPreCheckNetworkActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return check;
    }

    /** Metadata question, carrier, download, done view; the new profile is the active one. */
    private static Intent download(Intent intent, String carrier) {
        DownLoadESIMActivity esim = open(DownLoadESIMActivity.class, intent);
        // Waits for the question view before reading its title and pressing activate_btn, which
        // starts the download.
        Host.settleUntil(() -> shown(esim, R.id.activate_view));
        assertEquals("Download " + carrier + "?", text(esim, R.id.activate_title));
        esim.findViewById(R.id.activate_btn).performClick();
        Host.settleUntil(() -> shown(esim, R.id.activate_done_view));
        assertEquals(carrier + " is ready to use", text(esim, R.id.done_title));
        // Exactly one subscription is active after the download, and its provider is the carrier
        // named in the titles.
        List<ProfileInfo> active = esim.getActiveSubscriptionInfos();
        assertEquals(1, active.size());
        assertEquals(carrier, active.get(0).getProviderName());
        assertEquals(4, esim.getSubscriptionInfoList().size());
        // get returns the default "-" when the ICCID has no entry, so the check passes for any
        // stored value and fails only when nothing was stored for the new profile.
        assertNotEquals("-", PreferenceStore.INSTANCE.get(active.get(0).getIccid(), "-"));
        assertEquals(Activity.RESULT_OK, shadowOf(esim).getResultCode());
        assertTrue(shadowOf(esim).getResultIntent().getBooleanExtra("DOWNLOAD_ESIM_SUCCESS", false));
        // The result intent is returned so that a screen that started the download for a result
        // can be handed it, as in typedCodeIsTrimmedAndDownloaded.
        return shadowOf(esim).getResultIntent();
    }

    @Test
    public void addCarrierLeadsThroughNetworkCheckToScannerOrInput() {
        LUIActivity lui = Robolectric.buildActivity(LUIActivity.class).setup().get();
        // Waits until the EID text is filled in before clicking add_carrier_rl.
        Host.settleUntil(() -> text(lui, R.id.eid_tv).length() > 0);
        lui.findViewById(R.id.add_carrier_rl).performClick();
        Activity pre = open(DownLoadPreActivity.class, started(lui, DownLoadPreActivity.class));
        // Choosing "don't have a SIM" moves on to the second pre-download screen and finishes this
        // one.
        pre.findViewById(R.id.dont_have_sim_rl).performClick();
        assertTrue(pre.isFinishing());
        Activity two = open(DownLoadPreTwoActivity.class, started(pre, DownLoadPreTwoActivity.class));
        two.findViewById(R.id.download_next_btn).performClick();
        Activity check = checkNetwork(started(two, DownLoadPreCheckNetworkActivity.class));
        started(check, CodeScannerActivity.class);
        assertTrue(check.isFinishing());
        // With IS_SCAN set to false, the same check screen leads to InputCodeActivity instead of
        // the scanner.
        started(checkNetwork(new Intent().putExtra("IS_SCAN", false)), InputCodeActivity.class);
    }

    @Test
    public void offline_networkCheckShowsDialog() {
        // The active network is a disconnected Wi-Fi network, so the check finds no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity check = checkNetwork(new Intent());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("No network connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The check screen shows the dialog and starts no activity.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void scannedQrCodeIsDownloaded() throws Exception {
        String code = "1$smdp.blue-wave.net$BW-SCAN-0002";
        // Encodes the code as a 240x240 QR matrix and paints set modules black (0) and all others
        // white (0xFFFFFF). BitMatrix.get takes x then y, in the same order as setRGB.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        File png = File.createTempFile("code", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        // The scanner decodes this file: the assertions below expect the encoded text to arrive as
        // the scan_result extra.
        System.setProperty("qrcode.image", png.getPath());
        CodeScannerActivity scanner = open(CodeScannerActivity.class, new Intent());
        // idle runs everything queued on the main looper, including the hand-off of the decoded
        // text to the download screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = started(scanner, DownLoadESIMActivity.class);
        assertEquals(code, next.getStringExtra("scan_result"));
        // The carrier name is checked against the question title and the done title inside
        // download.
        download(next, "Blue Wave");
    }

    @Test
    public void flashTogglesIcon_inputLinksBothWays() {
        CodeScannerActivity scanner = open(CodeScannerActivity.class, new Intent());
        ImageView flash = scanner.findViewById(R.id.flash_btn);
        // Each click toggles the flash. The icon's resource id shows the state: flash_on after the
        // first click, flash after the second.
        flash.performClick();
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
        scanner.findViewById(R.id.input_btn).performClick();
        Activity input = open(InputCodeActivity.class, started(scanner, InputCodeActivity.class));
        // The input screen links back to the scanner, so the two screens lead to each other.
        input.findViewById(R.id.input_to_scanner_btn).performClick();
        started(input, CodeScannerActivity.class);
    }

    @Test
    public void typedCodeIsTrimmedAndDownloaded() {
        InputCodeActivity input = open(InputCodeActivity.class, new Intent());
        View go = input.findViewById(R.id.input_continue_btn);
        // While the field is empty the continue button is not clickable.
        assertFalse(go.isClickable());
        ((EditText) input.findViewById(R.id.inputcode_et)).setText("  1$smdp.roam-far.com$RF-TYPED-0003 ");
        // Typing text, here with leading and trailing spaces, makes the button clickable.
        assertTrue(go.isClickable());
        go.performClick();
        // The download is started for a result with request code 10000, and scan_result carries
        // the code with its surrounding spaces removed.
        ShadowActivity.IntentForResult sent = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(10000, sent.requestCode);
        assertEquals("1$smdp.roam-far.com$RF-TYPED-0003", sent.intent.getStringExtra("scan_result"));
        // The download's own result intent is delivered back to the input screen, which then
        // finishes.
        shadowOf(input).receiveResult(sent.intent, Activity.RESULT_OK, download(sent.intent, "Roam Far"));
        assertTrue(input.isFinishing());
        ((EditText) input.findViewById(R.id.inputcode_et)).setText("");
        // Emptying the field makes the button unclickable again, so clickability follows the text
        // as it changes.
        assertFalse(go.isClickable());
    }

    @Test
    public void badCodeShowsErrorView() {
        // Unlike the valid codes in the other tests, this code stops after its second $-separated
        // field. The screen shows the error view in place of the question.
        Activity esim = open(DownLoadESIMActivity.class, new Intent().putExtra("scan_result", "1$smdp.roam-far.com"));
        Host.settleUntil(() -> shown(esim, R.id.error_view));
        assertEquals("Error 6-10001", text(esim, R.id.error_title));
        assertEquals("Couldn't download the profile", text(esim, R.id.error_content));
        assertEquals("The activation code is not valid.", text(esim, R.id.error_detail));
        // The error view also carries the EID help text.
        assertTrue(text(esim, R.id.query_eid_tv).contains("EID number"));
        assertFalse(shown(esim, R.id.activate_view));
    }

    @Test
    public void downloadFromDsDownloadsAtOnceAndStartsDsService() {
        // getNextStartedService takes entries from the recorded list, so clearing it first leaves
        // only the service this screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // With download_from_ds true, the screen goes to the done view without waiting for
        // activate_btn, and it starts DSService.
        Activity esim = open(DownLoadESIMActivity.class, new Intent()
                .putExtra("scan_result", "1$smdp.blue-wave.net$BW-7781-2204").putExtra("download_from_ds", true));
        Host.settleUntil(() -> shown(esim, R.id.activate_done_view));
        assertEquals(DSService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(esim).getResultCode());
    }
}
