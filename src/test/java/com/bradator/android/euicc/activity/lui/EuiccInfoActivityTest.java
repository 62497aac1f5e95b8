/*
 * Checks that EuiccInfoActivity turns the eUICC's EUICCInfo2 data into one title and content row
 * per field. showScreen loads the shadow eUICC manager with a JSON config holding hex built by
 * euiccInfo2 from EuiccInfoParserTest, opens the screen, and waits for the read to end. Data that
 * lacks a mandatory tag leaves the list empty.
 */
package com.bradator.android.euicc.activity.lui;

import static euicc.parser.EuiccInfoParserTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradator.android.euicc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.euicc.ShadowEuiccManager;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class EuiccInfoActivityTest {

    private LinearLayout showScreen(String euiccInfo2Hex) {
        ShadowEuiccManager.load("{\"enabled\": true, \"euiccInfo2\": \"" + euiccInfo2Hex + "\"}");
        EuiccInfoActivity activity = Robolectric.buildActivity(EuiccInfoActivity.class).setup().get();
        // Rows follow the read, which ends when the progress dialog goes away.
        Host.settleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        Host.settle();
        return activity.findViewById(R.id.content_layout);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEuiccInfo2RowByRow() {
        LinearLayout rows = showScreen(euiccInfo2(null, null));
        // Sixteen rows in this order. Multi-valued fields are joined with ", " or with a newline,
        // as in the certification data and the key ID rows.
        String[][] expected = {
                {"Profile version", "2.3.1"}, {"SVN", "2.2.0"}, {"Firmware version", "01.0a.0f"},
                {"Installed applications", "5"}, {"Free memory", "Volatile: 8192 bytes, non-volatile: 100000 bytes"},
                {"UICC capabilities", "usimSupport, isimSupport"}, {"Java Card version", "3.1.1"},
                {"GlobalPlatform version", "2.3.1"}, {"RSP capabilities", "osUpdateSupport"},
                {"eUICC category", "mediumEuicc"}, {"Forbidden PPRs", "PPR1"},
                {"Protection profile version", "0.2.1"}, {"SAS accreditation number", "GI-BA-UP-0419"},
                {"Certification data", "Platform\nds.example.com"},
                {"PK IDs for verification", KEY1 + ",\n" + KEY2}, {"PK IDs for signing", KEY1},
        };
        assertEquals(expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.title_tv));
            // The title is used as the assertion message, so a failing content check names its
            // row.
            assertEquals(expected[i][0], expected[i][1], text(row, R.id.content_tv));
            // Every row shows its divider except the last, which hides it with GONE.
            assertEquals(i == expected.length - 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.divider).getVisibility());
        }
    }

    @Test
    public void dataMissingAMandatoryTagGivesNoRows() {
        // With "0C" as the first argument the data lacks a mandatory tag, and the screen adds no
        // rows at all rather than a partial list.
        assertEquals(0, showScreen(euiccInfo2("0C", null)).getChildCount());
    }
}
