/*
 * Covers the add-network help screen, whose three texts each carry one clickable span, and the
 * insert-SIM screen. tapLink finds the span, calls its onClick directly and returns the full text,
 * so each check pairs the wording with where the link leads. The three links lead to manual code
 * input, to the insert-SIM screen, and to a dialog that shows the EID as text and as a Data Matrix
 * barcode, which the test decodes back to the EID.
 */
package com.bradator.android.euicc.activity.lui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import app.datamatrix.DataMatrixReader;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.InputCodeActivity;
import com.bradator.android.euicc.widget.system.IllustrationVideoView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.Host;

/** The help screen and its three links; the insert-SIM screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpAddNetworkActivityTest {
    /**
     * Expected EID, checked both as the dialog text and as the barcode's decoded content.
     */
    private static final String EID = "89049032005244000000000000001278";

    /** Taps the text's one link and returns the text. */
    private static String tapLink(Activity a, int id) {
        TextView view = a.findViewById(id);
        // Collects the ClickableSpans over the whole text; exactly one must exist, and its onClick
        // is invoked directly with the view.
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(view);
        return view.getText().toString();
    }

    @Before
    public void clicksEnabled() {
        Host.enableClicks();
    }

    @Test
    public void linksOpenManualInputInsertSimAndEidBarcode() throws Exception {
        HelpAddNetworkActivity help = Robolectric.buildActivity(HelpAddNetworkActivity.class).setup().get();

        assertEquals("If you can't scan the QR code, enter it manually.", tapLink(help, R.id.problem_tv));
        Intent manual = shadowOf(help).getNextStartedActivity();
        assertEquals(InputCodeActivity.class.getName(), manual.getComponent().getClassName());

        assertEquals("To use a physical SIM instead: Insert a SIM card", tapLink(help, R.id.insert_tv));
        assertEquals(InsertSIMActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        assertEquals("Asked for your EID? Find it here", tapLink(help, R.id.query_eid_tv));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("EID: " + EID, ((TextView) dialog.findViewById(R.id.eid_tv)).getText().toString());
        ImageView image = dialog.findViewById(R.id.eid_img);
        // The barcode drawable is set after the dialog appears, so the test waits until the
        // ImageView has one.
        Host.settleUntil(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the bitmap's pixels row by row with a stride equal to the width, binarizes them
        // through HybridBinarizer and decodes them with the Data Matrix reader.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals(EID, new DataMatrixReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        // a download from manual input reports RESULT_OK: the help screen closes with it
        shadowOf(help).receiveResult(manual, Activity.RESULT_OK, null);
        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
    }

    @Test
    public void insertSimShowsItsLayout() {
        InsertSIMActivity a = Robolectric.buildActivity(InsertSIMActivity.class).setup().get();
        assertEquals("Insert a SIM card", ((TextView) a.findViewById(R.id.insert_title)).getText().toString());
        // The illustration must be the custom IllustrationVideoView, not a plain image view.
        assertTrue(a.findViewById(R.id.sim_illustration) instanceof IllustrationVideoView);
    }
}
