package euicc.tlv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads BER-TLV data: tags of one or more bytes, short and long form lengths, and constructed
 * elements (bit 0x20 of the first tag byte), whose values are read again as children.
 */
public final class TlvParser {

    /** Malformed or truncated data throws IllegalArgumentException. */
    public TlvContainer parse(byte[] data) {
        return new TlvContainer(parseElements(data, 0, data.length));
    }

    private static List<TlvElement> parseElements(byte[] data, int start, int end) {
        List<TlvElement> elements = new ArrayList<>();
        int pos = start;
        while (pos < end) {
            // Tag: when the low five bits of the first byte are all set, further bytes follow
            // while their top bit is set, e.g. BF 22.
            int first = data[pos++] & 0xff;
            int tag = first;
            if ((first & 0x1f) == 0x1f) {
                int b;
                do {
                    if (pos >= end) {
                        throw new IllegalArgumentException("truncated tag");
                    }
                    b = data[pos++] & 0xff;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }

            // Length: one byte below 0x80, else 0x8n followed by n length bytes.
            if (pos >= end) {
                throw new IllegalArgumentException("missing length");
            }
            int length = data[pos++] & 0xff;
            if (length > 0x7f) {
                int count = length & 0x7f;
                if (count == 0 || count > 3 || pos + count > end) {
                    throw new IllegalArgumentException("bad length at " + (pos - 1));
                }
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[pos++] & 0xff);
                }
            }
            if (length > end - pos) {
                throw new IllegalArgumentException("value runs past the data at " + pos);
            }

            List<TlvElement> children = (first & 0x20) != 0
                    ? parseElements(data, pos, pos + length)
                    : new ArrayList<TlvElement>();
            elements.add(new TlvElement(tag, Arrays.copyOfRange(data, pos, pos + length), children));
            pos += length;
        }
        return elements;
    }
}
