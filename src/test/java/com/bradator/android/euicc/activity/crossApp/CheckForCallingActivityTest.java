/*
 * Tests the screen that another app starts for a result to download a profile.
 * CheckForCallingActivity checks the caller's package and certificate against an allow-list,
 * checks the qrcode extra and the network, and then either starts DownLoadESIMActivity for a
 * result or finishes at once with a CheckResult code in the DOWNLOAD_RESULT extra. install
 * registers a package with given certificates in the shadow package manager, start launches the
 * screen as a given caller, and result reads the code back. The screen field chooses the class
 * that start launches, and the two list tests switch it to ListedBy, whose allow-list XML comes
 * from a static string.
 */
package com.bradator.android.euicc.activity.crossApp;

import static com.bradator.android.euicc.activity.crossApp.CheckResult.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Xml;


import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.DownLoadESIMActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import support.Host;

/** res/xml/applist lists com.example.caller with the SHA-1 of stubs/caller-cert.der. */
@RunWith(RobolectricTestRunner.class)
public class CheckForCallingActivityTest {

    /**
     * An instance field, and JUnit makes a new test instance for each test, so every test starts
     * with CheckForCallingActivity even after a list test has reassigned it.
     */
    private Class<? extends CheckForCallingActivity> screen = CheckForCallingActivity.class;
    /**
     * The code keeps its LPA: prefix, and the screen passes it on unchanged as scan_result.
     */
    private static final String CALLER = "com.example.caller", CODE = "LPA:1$smdp.roam-far.com$CALLER-0001";

    @Before
    public void clicksEnabled() {
        Host.enableClicks();
    }

    @Test
    public void listedCallerGetsItsDownloadAndSuccess() throws Exception {
        // cert(0) is the unchanged certificate whose hash the allow-list holds for CALLER.
        install(CALLER, cert(0));
        Activity check = start(CALLER, CODE);
        Intent download = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(DownLoadESIMActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(CODE, download.getStringExtra("scan_result"));

        // The download runs in DownLoadESIMActivity, and its own result code and intent are handed
        // back to the check screen, which answers SUCCESS for them.
        Activity esim = Robolectric.buildActivity(DownLoadESIMActivity.class, download).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        esim.findViewById(R.id.activate_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(check).receiveResult(download, shadowOf(esim).getResultCode(), shadowOf(esim).getResultIntent());
        assertEquals(SUCCESS.getCode(), result(check));
    }

    @Test
    public void cancelledDownloadAnswersDownloadFail() throws Exception {
        install(CALLER, cert(0));
        Activity check = start(CALLER, CODE);
        // A cancelled download with no data is answered with DOWNLOAD_FAIL.
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(DOWNLOAD_FAIL.getCode(), result(check));
    }

    @Test
    public void unlistedCallerWrongCertificateOrNoCallerFail() throws Exception {
        // Each failing case differs in one point only: first the package name, then the
        // certificate, then the absence of a calling package.
        install("com.example.other", cert(0));
        assertAnswer(AUTH_FAIL, "com.example.other", CODE);
        install(CALLER, cert(1));
        assertAnswer(AUTH_FAIL, CALLER, CODE);
        // not started for a result: no calling package
        assertAnswer(AUTH_FAIL, null, CODE);
        // one matching signature of several is enough
        install(CALLER, cert(1), cert(0));
        assertDownloads();
    }

    @Test
    public void noCodeOrNoNetwork() throws Exception {
        install(CALLER, cert(0));
        assertAnswer(QR_NULL, CALLER, null);
        // A null active network, not merely a disconnected one, gives NETWORK_ERROR for a listed
        // caller with a valid code.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertAnswer(NETWORK_ERROR, CALLER, CODE);
    }

    // The applist rules, with other list contents given to the same parser.

    @Test
    public void tagOrderIsFreeHashCaseIgnoredLaterEntryWins() throws Exception {
        install(CALLER, cert(0));
        // SignatureHash before PackageName, with the hash in upper case, still matches.
        screen = ListedBy.class;
        ListedBy.xml = "<Entries><Application><SignatureHash>" + hash().toUpperCase() + "</SignatureHash>"
                + "<PackageName>" + CALLER + "</PackageName></Application></Entries>";
        assertDownloads();
        // Both entries name CALLER; the second has a hash that doesn't match, and it decides, so
        // the caller fails.
        ListedBy.xml = "<Entries>" + entry(hash()) + entry("00") + "</Entries>";
        assertAnswer(AUTH_FAIL, CALLER, CODE);
    }

    @Test
    public void unexpectedContentFailsTheWholeList() throws Exception {
        install(CALLER, cert(0));
        screen = ListedBy.class;
        // Each bad piece follows a valid entry: an unknown child tag, an unknown top-level tag,
        // bare text, and a tag nested inside PackageName. Any one of them makes the whole list
        // fail, the valid entry included.
        for (String bad : new String[]{"<Application><Version>1</Version></Application>", "<Caller/>", "text",
                "<Application><PackageName>" + CALLER + "<b/></PackageName></Application>"}) {
            ListedBy.xml = "<Entries>" + entry(hash()) + bad + "</Entries>";
            assertAnswer(AUTH_FAIL, CALLER, CODE);
        }
    }

    /** Reads its allow-list from ListedBy.xml instead of res/xml/applist. */
    public static class ListedBy extends CheckForCallingActivity {
        /**
         * Static because Robolectric creates the activity instance; tests assign it before calling
         * start.
         */
        static String xml;
        private Resources resources;

        /**
         * Builds the wrapping Resources on the first call and returns the same wrapper on later
         * calls.
         */
        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources real = super.getResources();
                // The wrapper uses the real assets, metrics and configuration, so every id other
                // than applist resolves as before.
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public XmlResourceParser getXml(int id) {
                        if (id != R.xml.applist) return super.getXml(id);
                        // A fresh parser reads the current xml string on each getXml call, so a
                        // change to xml between starts takes effect.
                        XmlPullParser parser = Xml.newPullParser();
                        try {
                            parser.setInput(new StringReader(xml));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        // A plain XmlPullParser does not implement XmlResourceParser, so a dynamic
                        // proxy forwards each call to the parser, except close, which returns null
                        // and does nothing.
                        return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                                (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
                    }
                };
            }
            return resources;
        }
    }

    /**
     * Builds one Application element for CALLER with PackageName before SignatureHash, the
     * opposite order to the first list in tagOrderIsFreeHashCaseIgnoredLaterEntryWins.
     */
    private static String entry(String hash) {
        return "<Application><PackageName>" + CALLER + "</PackageName><SignatureHash>" + hash + "</SignatureHash></Application>";
    }

    /**
     * Reads the file again on each call, so flipping never alters a copy another call uses. XOR
     * with 0 leaves the bytes unchanged, and 1 toggles the lowest bit of the last byte.
     */
    private static byte[] cert(int flip) throws Exception {
        byte[] der = Files.readAllBytes(Paths.get("stubs/caller-cert.der"));
        der[der.length - 1] ^= flip; // 1: another certificate of the same form, with another SHA-1
        return der;
    }

    /**
     * Lower-case hex of the SHA-1 of the unchanged certificate. %040x pads to 40 digits because
     * BigInteger drops leading zero bytes; a digest starting 0x0a would otherwise lose its leading
     * 0.
     */
    private static String hash() throws Exception {
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(cert(0))));
    }

    /**
     * One Signature per DER array, in the order given.
     */
    private static void install(String pkg, byte[]... certs) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[certs.length];
        for (int i = 0; i < certs.length; i++) info.signatures[i] = new Signature(certs[i]);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the screen as the caller does (for a result, with the qrcode extra) and waits out its delay. */
    private Activity start(String caller, String qrcode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (qrcode != null) intent.putExtra("qrcode", qrcode);
        var controller = Robolectric.buildActivity(screen, intent);
        // The calling package is set on the shadow before setup, so it is already in place when
        // the lifecycle callbacks run.
        shadowOf(controller.get()).setCallingPackage(caller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return controller.get();
    }

    /**
     * A passing check starts the download for a result and keeps the screen open while it waits
     * for that result.
     */
    private void assertDownloads() {
        Activity activity = start(CALLER, CODE);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    private void assertAnswer(CheckResult expected, String caller, String qrcode) {
        assertEquals(expected.getCode(), result(start(caller, qrcode)));
    }

    /**
     * Any answer, success or failure, must finish the screen with RESULT_OK and put its
     * CheckResult code in DOWNLOAD_RESULT; -100 comes back only when that extra is missing.
     */
    private static int result(Activity activity) {
        assertTrue(activity.isFinishing() && shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        return shadowOf(activity).getResultIntent().getIntExtra("DOWNLOAD_RESULT", -100);
    }
}
