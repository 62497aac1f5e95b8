package euicc.parser;

/**
 * Tags of EuiccInfo2 (SGP.22), as the TLV parser gives them: multi-byte tags as one int, e.g. 0xBF22.
 */
final class TlvTags {

    private TlvTags() {
    }

    /** The root element: EuiccInfo2 ([34], BF22), which EuiccInfoParser.TAG_PREFIX spells as well. */
    static final int TAG_EUICC_INFO2 = 0xBF22;

    /** profileVersion; inside extCardResource: number of installed applications. */
    static final int TAG_81 = 0x81;
    /** svn; inside extCardResource: free non-volatile memory. */
    static final int TAG_82 = 0x82;
    /** euiccFirmwareVer; inside extCardResource: free volatile memory. */
    static final int TAG_83 = 0x83;
    static final int TAG_EXT_CARD_RESOURCE = 0x84;
    static final int TAG_UICC_CAPABILITY = 0x85;
    static final int TAG_JAVACARD_VERSION = 0x86;
    static final int TAG_GLOBALPLATFORM_VERSION = 0x87;
    static final int TAG_RSP_CAPABILITY = 0x88;
    static final int TAG_CI_PK_ID_LIST_FOR_VERIFICATION = 0xA9;
    static final int TAG_CI_PK_ID_LIST_FOR_SIGNING = 0xAA;
    static final int TAG_EUICC_CATEGORY = 0x8B;
    static final int TAG_FORBIDDEN_PPRS = 0x99;
    static final int TAG_PP_VERSION = 0x04;
    static final int TAG_SAS_ACCREDITATION_NUMBER = 0x0C;
    static final int TAG_CERTIFICATION_DATA_OBJECT = 0xAC;
}
