/*
 * Builds EuiccInfo2 (tag BF22) encodings as hex from a table of default field values, changes or
 * drops one field per case, and feeds the bytes to EuiccInfoParser.parseEuiccInfo2. The helpers
 * tlv and text produce BER tag-length-value hex and UTF-8 hex, and euiccInfo2 is public so other
 * tests can build the same structure. The cases cover mandatory and optional tags, truncated or
 * mistagged input, version formatting, the category range, bit-string mapping through BitStrings,
 * and long-form lengths.
 */
package euicc.parser;

import static org.junit.Assert.*;

import com.bradator.android.euicc.http.model.EuiccInfo2;
import com.bradator.android.euicc.http.model.EuiccInfo2.EuiccCategory;
import com.bradator.android.euicc.http.model.EuiccInfo2.UiccCap;

import euicc.BitStrings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.EuiccUtils;

@RunWith(RobolectricTestRunner.class)
public class EuiccInfoParserTest {

    /**
     * Two 20-byte hex values placed in the lists under tags A9 and AA.
     */
    public static final String KEY1 = "F54172BDF98A95D65CBEB88A38A1C11D800A85C3";
    public static final String KEY2 = "81370F5125D0B1D408D4C3B232E6D25E795BEBFB";

    /** Tag and value of each EuiccInfo2 field, in SGP.22 order; rsp capability 0308 sets osUpdateSupport. */
    private static final String[][] FIELDS = {
            {"81", "020301"}, {"82", "020200"}, {"83", "010A0F"},
            {"84", tlv("81", "05") + tlv("82", "0186A0") + tlv("83", "2000")},
            {"85", "0360"}, {"86", "030101"}, {"87", "020301"}, {"88", "0308"},
            {"A9", tlv("04", KEY1) + tlv("04", KEY2)}, {"AA", tlv("04", KEY1)},
            {"8B", "02"}, {"99", "0640"}, {"04", "000201"}, {"0C", text("GI-BA-UP-0419")},
            {"AC", tlv("80", text("Platform")) + tlv("81", text("ds.example.com"))},
    };

    /** Tag, BER length (short or long form) and value, all hex. */
    static String tlv(String tag, String value) {
        // n is the byte count. Below 0x80 it is a single length byte; up to 0xFF it gets the 81
        // prefix and one byte; beyond that it gets 82 and two bytes, so 300 bytes give 82012C.
        int n = value.length() / 2;
        return tag + (n < 0x80 ? "" : n < 0x100 ? "81" : "82") + String.format(n < 0x100 ? "%02X" : "%04X", n) + value;
    }

    static String text(String s) {
        StringBuilder b = new StringBuilder();
        // Each UTF-8 byte becomes two uppercase hex digits, so "AB" gives 4142.
        for (byte c : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02X", c));
        return b.toString();
    }

    /** Hex EuiccInfo2 (BF22) of FIELDS with the field of the given tag set to value, or left out when value is null. */
    public static String euiccInfo2(String tag, String value) {
        StringBuilder b = new StringBuilder();
        for (String[] f : FIELDS) {
            // A null tag matches no field, so euiccInfo2(null, null) is the full default
            // structure.
            String v = f[0].equals(tag) ? value : f[1];
            if (v != null) b.append(tlv(f[0], v));
        }
        return tlv("BF22", b.toString());
    }

    private static EuiccInfo2 parse(String tag, String value) {
        return EuiccInfoParser.parseEuiccInfo2(EuiccUtils.hexToBytes(euiccInfo2(tag, value)));
    }

    @Test
    public void missingMandatoryTagOrBrokenDataGivesNull() {
        // Leaving out any one of these tags makes the whole parse fail.
        for (String tag : new String[] {"81", "82", "83", "84", "85", "88", "A9", "AA", "04", "0C"}) {
            assertNull(tag, parse(tag, null));
        }
        // Tag 84 with its third inner field missing also fails.
        assertNull(parse("84", tlv("81", "05") + tlv("82", "0186A0")));
        // A two-byte version where three bytes are expected fails.
        assertNull(parse("81", "0203"));
        String whole = euiccInfo2(null, null);
        // Dropping the last byte leaves the outer length longer than the data.
        assertNull(EuiccInfoParser.parseEuiccInfo2(EuiccUtils.hexToBytes(whole.substring(0, whole.length() - 2))));
        // A well-formed structure under another outer tag is refused.
        assertNull(EuiccInfoParser.parseEuiccInfo2(EuiccUtils.hexToBytes(tlv("BF20", tlv("81", "020301")))));
        assertNull(EuiccInfoParser.parseEuiccInfo2(new byte[0]));
    }

    @Test
    public void optionalTagsMayBeAbsent() {
        EuiccInfo2 info = parse(null, null);
        assertEquals("3.1.1", info.getJavacardVersion());
        assertEquals(2, info.getCertificationDataObject().length);
        // Leaving out any one of these tags alone still parses.
        for (String tag : new String[] {"86", "87", "8B", "99", "AC"}) {
            assertNotNull(tag, parse(tag, null));
        }
        // AC with only its 80 entry still parses, but then no certification data is set.
        info = parse("AC", tlv("80", text("Platform")));
        assertNotNull(info);
        assertNull(info.getCertificationDataObject());
    }

    @Test
    public void firmwareVersionIsHexOnlyWithOsUpdateSupport() {
        // With the default osUpdateSupport, the firmware bytes 010A0F are shown as hex, 01.0a.0f;
        // with 0300 the same bytes read as decimal, 1.10.15.
        assertEquals("01.0a.0f", parse(null, null).getEuiccFirmwareVer());
        EuiccInfo2 info = parse("88", "0300");
        assertEquals("1.10.15", info.getEuiccFirmwareVer());
        // The profile version is decimal either way: 020301 reads 2.3.1.
        assertEquals("2.3.1", info.getProfileVersion());
    }

    @Test
    public void categoryOutsideOneToThreeIsLeftUnset() {
        // Identifier 1 maps to basicEuicc and 3 to contactlessEuicc.
        assertEquals(EuiccCategory.basicEuicc, parse("8B", "01").getEuiccCategory());
        assertEquals(EuiccCategory.contactlessEuicc, parse("8B", "03").getEuiccCategory());
        // Out-of-range identifiers do not fail the parse; the category is simply left null.
        for (String id : new String[] {"00", "04", "80"}) {
            EuiccInfo2 info = parse("8B", id);
            assertNotNull(id, info);
            assertNull(id, info.getEuiccCategory());
        }
    }

    @Test
    public void bitStringMapsMostSignificantBitFirstWithoutUnusedBits() {
        // The first byte counts unused trailing bits: 6 of 8 unused leaves two bits, 1 then 0,
        // from 0x80.
        assertArrayEquals(new boolean[] {true, false}, BitStrings.toMapping(new byte[] {6, (byte) 0x80}));
        // Two value bytes with 4 unused give 12 bits; bit 7 is the low bit of 0x01 and bit 8 the
        // high bit of 0x80.
        boolean[] twelve = BitStrings.toMapping(new byte[] {4, 0x01, (byte) 0x80});
        assertEquals(12, twelve.length);
        assertTrue(twelve[7] && twelve[8]);
        // A count byte with no value bytes gives an empty mapping.
        assertEquals(0, BitStrings.toMapping(new byte[] {0}).length);
        // The default capability field maps to exactly these two capabilities, in this order.
        assertEquals(Arrays.asList(UiccCap.usimSupport, UiccCap.isimSupport),
                Arrays.asList(parse(null, null).getUiccCapability().toArray()));
    }

    @Test
    public void readsTwoByteLongFormLengths() {
        // 300 bytes need the two-byte form 82012C, because one length byte cannot hold that count.
        String sas = new String(new char[300]).replace('\0', 'A');
        assertEquals(sas, parse("0C", text(sas)).getSasAcreditationNumber());
    }
}
