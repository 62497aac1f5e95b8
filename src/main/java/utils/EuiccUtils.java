package utils;

/**
 * Hex helpers for the eUICC information screen.
 */
public final class EuiccUtils {

    private EuiccUtils() {
    }

    /** "0A1b" gives {0x0A, 0x1B}; an odd length or a non-hex digit throws IllegalArgumentException. */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex digit at " + 2 * i);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    /**
     * Upper-case hex of at most maxBytes bytes of the key identifier. The one formatter for key
     * identifiers: the info screen's rows and EuiccInfoParser's log both use it.
     */
    public static String formatPkId(byte[] pkId, int maxBytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pkId.length && i < maxBytes; i++) {
            builder.append(String.format("%02X", pkId[i] & 0xff));
        }
        return builder.toString();
    }
}
