package euicc.tlv;

import java.util.List;

/**
 * The top-level elements of parsed TLV data.
 */
public final class TlvContainer {

    private final List<TlvElement> elements;

    TlvContainer(List<TlvElement> elements) {
        this.elements = elements;
    }

    public List<TlvElement> getElements() {
        return elements;
    }

    /** The first top-level element with this tag (e.g. 0xBF22), or null. */
    public TlvElement getChild(int tag) {
        return TlvElement.find(elements, tag);
    }
}
