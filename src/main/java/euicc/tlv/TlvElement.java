package euicc.tlv;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One TLV element: its tag, its value bytes and, when constructed, the elements inside the value.
 */
public final class TlvElement {

    private final int tag;
    private final byte[] value;
    private final List<TlvElement> children;

    TlvElement(int tag, byte[] value, List<TlvElement> children) {
        this.tag = tag;
        this.value = value;
        this.children = children;
    }

    static TlvElement find(List<TlvElement> elements, int tag) {
        for (TlvElement element : elements) {
            if (element.tag == tag) {
                return element;
            }
        }
        return null;
    }

    /** The first child with this tag, or null; a primitive element has no children. */
    public TlvElement getChild(int tag) {
        return find(children, tag);
    }

    public List<TlvElement> getChildren() {
        return children;
    }

    /** The value bytes, without tag and length. */
    public byte[] getBytes() {
        return value;
    }

    /** The first value byte; an empty value throws ArrayIndexOutOfBoundsException. */
    public byte getByteValue() {
        return value[0];
    }

    /** The value read as an unsigned big-endian number. */
    public int getIntValue() {
        int result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xff);
        }
        return result;
    }

    /** The value decoded as UTF-8. */
    public String getStringValue() {
        return new String(value, StandardCharsets.UTF_8);
    }
}
