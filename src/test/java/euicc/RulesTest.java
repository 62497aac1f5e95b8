/*
 * Checks three helpers directly: ResultCodes splitting an operation result into the EuiccManager
 * extras bundle, KeyboardUtil's activation-code check, and the typed get, put and remove of
 * PreferenceStore.
 */
package euicc;

import android.os.Bundle;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** ResultCodes, isValidActivationCode and PreferenceStore. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The common prefix of the result extras; each assertion appends the suffix of its key.
     */
    private static final String EXTRA = "android.telephony.euicc.extra.EMBEDDED_SUBSCRIPTION_";

    @Test
    public void resultBundle_operationInTopByte_errorCodeBelow() {
        // 0x05002719 splits into operation 5 from the top byte and error code 0x2719 from the
        // rest, with no SM-DX codes.
        Bundle b = ResultCodes.toResultBundle(0x05002719);
        assertEquals(5, b.getInt(EXTRA + "OPERATION_CODE"));
        assertEquals(0x2719, b.getInt(EXTRA + "ERROR_CODE"));
        assertFalse(b.containsKey(EXTRA + "SMDX_SUBJECT_CODE"));
    }

    @Test
    public void smdxCodes_leadingZeroGroupsStripped() {
        // With operation 10 (0x0A), the lower bytes become SM-DX subject and reason codes instead
        // of an error code.
        Bundle b = ResultCodes.toResultBundle(0x0A080102);
        assertEquals(10, b.getInt(EXTRA + "OPERATION_CODE"));
        assertEquals("8.0", b.getString(EXTRA + "SMDX_SUBJECT_CODE"));
        assertEquals("1.0.2", b.getString(EXTRA + "SMDX_REASON_CODE"));
        assertFalse(b.containsKey(EXTRA + "ERROR_CODE"));
        // An all-zero subject is kept as a single 0 rather than stripped to nothing.
        Pair<String, String> zeros = ResultCodes.toSmdxCodes(0x0A000003);
        assertEquals("0", zeros.first);
        assertEquals("3", zeros.second);
    }

    @Test
    public void activationCode_form() {
        assertTrue(KeyboardUtil.isValidActivationCode("1$smdp.example.com$ABC-123"));
        assertTrue(KeyboardUtil.isValidActivationCode("1$smdp.example.com$ABC-123$1.3.6.1.4.1.31746$1"));
        // Rejected: null, format version 2, no matching ID, a space in the matching ID, and a last
        // field of 2.
        for (String bad : new String[]{null, "2$smdp.example.com$A-1", "1$smdp.example.com", "1$smdp.example.com$A 1", "1$smdp.example.com$A-1$$2"})
            assertFalse(bad, KeyboardUtil.isValidActivationCode(bad));
    }

    @Test
    public void preferences_getPutRemoveByType() {
        PreferenceStore p = PreferenceStore.INSTANCE;
        p.put("l", 5L);
        p.put("s", "x");
        p.put("i", 7);
        p.put("b", true);
        p.put("f", 1.5f);
        assertEquals(5L, (long) p.get("l", 0L));
        assertEquals("x", p.get("s", ""));
        assertEquals(7, (int) p.get("i", 0));
        assertTrue(p.get("b", false));
        assertEquals(1.5f, p.get("f", 0f), 0f);
        p.remove("s");
        // After remove, get falls back to its default.
        assertEquals("-", p.get("s", "-"));
        // Only long, String, int, boolean and float are supported; a double fails with
        // IllegalArgumentException on both put and get.
        assertThrows(IllegalArgumentException.class, () -> p.put("d", 1.0));
        assertThrows(IllegalArgumentException.class, () -> p.get("d", 1.0));
    }
}
