package euicc;

/**
 * ASN.1 BIT STRING helpers.
 */
public final class BitStrings {

    private BitStrings() {
    }

    /**
     * The value of a BIT STRING (first byte the count of unused bits in the last byte, then the
     * bits, most significant first) as one boolean per named bit: {0x06, 0x80} gives {true, false}.
     */
    public static boolean[] toMapping(byte[] value) {
        int unused = value[0] & 0xff;
        int size = (value.length - 1) * 8 - unused;
        boolean[] mapping = new boolean[size];
        for (int i = 0; i < size; i++) {
            mapping[i] = (value[1 + i / 8] & (0x80 >> (i % 8))) != 0;
        }
        return mapping;
    }
}
