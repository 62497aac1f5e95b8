/*
 * Decodes a TLV-encoded EuiccInfo2 response into an EuiccInfo2 model and writes that model's
 * fields to the Android log. parseEuiccInfo2 runs TlvParser over the bytes, finds the EuiccInfo2
 * element, and reads its child tags one by one, passing version, resource and list tags to the
 * private helpers. A missing required tag or an unreadable required value ends the parse with
 * null, and the model is built and filled only after all tags are read. logEuiccInfo takes such a
 * model, or null, and prints one line per field, using logPkIdList for the two key identifier
 * lists.
 */
package euicc.parser;

import android.util.Log;

import com.bradator.android.euicc.http.model.EuiccInfo2;
import com.bradator.android.euicc.http.model.EuiccInfo2.EuiccCategory;
import com.bradator.android.euicc.http.model.EuiccInfo2.RspCap;
import com.bradator.android.euicc.http.model.EuiccInfo2.UiccCap;
import com.bradator.android.euicc.http.model.ExtCardResources;
import com.bradator.android.euicc.http.model.PprId;

import euicc.BitStrings;
import utils.EuiccUtils;

import euicc.tlv.TlvContainer;
import euicc.tlv.TlvElement;
import euicc.tlv.TlvParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Parser of eUICC data
 */
public final class EuiccInfoParser {

    /**
     * Tag for the parser's own debug, error and warning messages; logEuiccInfo writes its field
     * dump under a separate literal tag instead.
     */
    private static final String LOG_TAG = "ES10b";

    private static final byte[] TAG_PREFIX = new byte[] {(byte) 0xBF, 0x22, 0x00};

    /**
     * Returns null rather than throwing on each failure path: null or empty input, no TLV
     * elements, a missing required tag, an unreadable required value, or an exception raised while
     * parsing. Optional tags that are absent or malformed only leave their field null, sometimes
     * with a warning.
     */
    public static EuiccInfo2 parseEuiccInfo2(byte[] response) {
        Log.d(LOG_TAG, "processGetEuiccInfo2Response()");
        // Checked before parsing so that empty input gets its own message instead of reaching
        // TlvParser.
        if(response == null || response.length == 0) {
            Log.e(LOG_TAG, "processGetEuiccInfo2Response: response input parameter is empty/null");
            return null;
        }

        TlvParser parser = new TlvParser();
        try {
            TlvContainer tlvRoot = parser.parse(response);
            if(tlvRoot.getElements().isEmpty()) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', no tags found");
                return null;
            }

            // The EuiccInfo2 element is looked up at the root; every later field is read from its
            // children, not from the root.
            TlvElement euiccInfo = tlvRoot.getChild(TlvTags.TAG_EUICC_INFO2);
            if(euiccInfo == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', EuiccInfo2 tag (0xBF22) is missing");
                return null;
            }

            String profileVersion = null;
            TlvElement profileVersionTag = euiccInfo.getChild(TlvTags.TAG_81);
            if(profileVersionTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', profileVersion tag (0x81) is missing");
                return null;
            }
            // parseVersionString keeps only the first three value bytes, joined with dots in
            // decimal: bytes 02 03 01 give "2.3.1". With fewer than three bytes it returns null,
            // which aborts the parse here.
            profileVersion = parseVersionString(profileVersionTag);
            if(profileVersion == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract profileVersion data");
                return null;
            }

            String svn = null;
            TlvElement svnTag = euiccInfo.getChild(TlvTags.TAG_82);
            if(svnTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', SVN tag (0x82) is missing");
                return null;
            }
            svn = parseVersionString(svnTag);
            if(svn == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract SVN data");
                return null;
            }

            ExtCardResources extCardResInfo = null;

            TlvElement extCardResTag = euiccInfo.getChild(TlvTags.TAG_EXT_CARD_RESOURCE);
            if(extCardResTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', extCardResource tag (0x84) is missing");
                return null;
            }
            // The extCardResource value is itself a TLV stream, so its bytes go through a second
            // TlvParser pass in parseExtCardResources; any failure there comes back as null.
            extCardResInfo = parseExtCardResources(extCardResTag.getBytes());
            if(extCardResInfo == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract extCardResource data");
                return null;
            }

            Set<UiccCap> uiccCapability = null;
            TlvElement uiccCapabilityTag = euiccInfo.getChild(TlvTags.TAG_UICC_CAPABILITY);
            if(uiccCapabilityTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', uiccCapability tag (0x85) is missing");
                return null;
            }
            // The bit string becomes a mapping through BitStrings and then a capability set.
            // Unlike the tags above, a null result is only logged: parsing continues and the model
            // gets a null set, which logEuiccInfo reports as not available.
            uiccCapability = EuiccInfo2.getUiccCapabilityFromMapping(BitStrings.toMapping(uiccCapabilityTag.getBytes()));
            if(uiccCapability == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract uiccCapability data");
            }

            String javacardVersion = null;
            TlvElement javacardVersionTag = euiccInfo.getChild(TlvTags.TAG_JAVACARD_VERSION);
            if(javacardVersionTag != null) {
                // this tag is not required for EuiccInfo2 so no need to check result
                javacardVersion = parseVersionString(javacardVersionTag);
            }

            String gpVersion = null;
            TlvElement gpVersionTag = euiccInfo.getChild(TlvTags.TAG_GLOBALPLATFORM_VERSION);
            if(gpVersionTag != null) {
                // this tag is not required for EuiccInfo2 so no need to check result
                gpVersion = parseVersionString(gpVersionTag);
            }

            // Starts as false so that, when the capability set cannot be decoded, the firmware
            // version below is read in decimal form.
            boolean osUpdateSupport = false;
            Set<RspCap> rspCapability = null;
            TlvElement rspCapabilityTag = euiccInfo.getChild(TlvTags.TAG_RSP_CAPABILITY);
            if(rspCapabilityTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', rspCapability tag (0x88) is missing");
                return null;
            }
            // As with uiccCapability, a null set is logged but does not stop parsing; only a
            // decoded set that contains osUpdateSupport turns the flag on.
            rspCapability = EuiccInfo2.getRspCapabilityFromMapping(BitStrings.toMapping(rspCapabilityTag.getBytes()));
            if(rspCapability == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract rspCapability data");
            } else {
                osUpdateSupport = rspCapability.contains(RspCap.osUpdateSupport);
            }

            // Read after rspCapability because its format depends on osUpdateSupport.
            String euiccFirmwareVer = null;
            TlvElement euiccFirmwareVerTag = euiccInfo.getChild(TlvTags.TAG_83);
            if(euiccFirmwareVerTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', euiccFirmwareVer tag (0x83) is missing");
                return null;
            }

            // With OS update support the three bytes are shown as two-digit hex, otherwise as
            // decimal: bytes 01 0A 02 become "01.0a.02" or "1.10.2".
            if(osUpdateSupport) {
                euiccFirmwareVer = formatVersionHex(euiccFirmwareVerTag);
            } else {
                euiccFirmwareVer = parseVersionString(euiccFirmwareVerTag);
            }

            if(euiccFirmwareVer == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract euiccFirmwareVer data");
                return null;
            }

            List<byte[]> pkIdListForVerification = null;
            TlvElement ciPkIdListForVerificationTag = euiccInfo.getChild(TlvTags.TAG_CI_PK_ID_LIST_FOR_VERIFICATION);
            if(ciPkIdListForVerificationTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', euiccCiPKIdListForVerification tag (0xA9) is missing");
                return null;
            }
            // Each child's bytes become one list entry, in order. A present tag with no children
            // gives an empty list, which is accepted here and later logged as empty.
            pkIdListForVerification = extractValueList(ciPkIdListForVerificationTag);

            List<byte[]> pkIdListForSigning = null;
            TlvElement ciPkIdListForSigningTag = euiccInfo.getChild(TlvTags.TAG_CI_PK_ID_LIST_FOR_SIGNING);
            if(ciPkIdListForSigningTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', euiccCiPKIdListForSigning tag (0xAA) is missing");
                return null;
            }
            pkIdListForSigning = extractValueList(ciPkIdListForSigningTag);

            EuiccCategory euiccCategory = null;
            TlvElement euiccCategoryTag = euiccInfo.getChild(TlvTags.TAG_EUICC_CATEGORY);
            if(euiccCategoryTag != null) {
                // this tag is optional, a missing tag leaves the category unset
                byte euiccCategoryId = euiccCategoryTag.getByteValue();
                // Zero and negative bytes are rejected along with any index past the last
                // constant. A byte of 1 selects values()[1] when the enum has more than one
                // constant, while 0 only logs a warning and leaves the category null.
                if(euiccCategoryId > 0 && euiccCategoryId < EuiccCategory.values().length) {
                    euiccCategory = EuiccCategory.values()[euiccCategoryId];
                } else {
                    Log.w(LOG_TAG, "EuiccInfo2: euiccCategory value is out of range: " + euiccCategoryId);
                }
            }

            Set<PprId> forbiddenProfilePolicyRules = null;
            TlvElement forbiddenProfilePolicyRulesTag = euiccInfo.getChild(TlvTags.TAG_FORBIDDEN_PPRS);
            if(forbiddenProfilePolicyRulesTag != null) {
                // this tag is optional, a missing tag leaves the rules unset
                forbiddenProfilePolicyRules = PprId.fromMapping(BitStrings.toMapping(forbiddenProfilePolicyRulesTag.getBytes()));
                // A present but undecodable tag leaves the rules null with a warning, the same end
                // state as an absent tag.
                if(forbiddenProfilePolicyRules == null) {
                    Log.w(LOG_TAG, "EuiccInfo2: forbiddenProfilePolicyRules tag present, but data processing failed");
                }
            }

            String ppVersion = null;
            TlvElement ppVersionTag = euiccInfo.getChild(TlvTags.TAG_PP_VERSION);
            if(ppVersionTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', ppVersion tag (0x04) is missing");
                return null;
            }
            ppVersion = parseVersionString(ppVersionTag);
            if(ppVersion == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract ppVersion data");
                return null;
            }

            String sasAcreditationNumber = null;
            TlvElement sasAcreditationNumberTag = euiccInfo.getChild(TlvTags.TAG_SAS_ACCREDITATION_NUMBER);
            if(sasAcreditationNumberTag == null) {
                Log.e(LOG_TAG, "EuiccInfo2: Failed to parse 'euiccInfo2', sasAcreditationNumber tag (0x0C) is missing");
                return null;
            }
            // Read as the tag's string value, not as a version triple; a null string aborts the
            // parse.
            sasAcreditationNumber = sasAcreditationNumberTag.getStringValue();
            if(sasAcreditationNumber == null) {
                Log.e(LOG_TAG, "EuiccInfo2: failed to extract sasAcreditationNumber data");
                return null;
            }

            String[] certificationDataObject = null;
            TlvElement certificationDataObjectTag = euiccInfo.getChild(TlvTags.TAG_CERTIFICATION_DATA_OBJECT);
            if(certificationDataObjectTag != null) {
                // this tag is optional, a missing tag leaves the object unset
                List<TlvElement> cdoSubTags = certificationDataObjectTag.getChildren();
                // Exactly two child elements are required, taken in order as the object's two
                // strings. Any other count leaves the object null and logs the count found.
                if(cdoSubTags.size() == 2) {
                    certificationDataObject = new String[]{
                            cdoSubTags.get(0).getStringValue(),
                            cdoSubTags.get(1).getStringValue(),
                    };
                } else {
                    Log.w(LOG_TAG, "EuiccInfo2: CertificationDataObject should contain 2 values, found " + cdoSubTags.size());
                }
            }

            // The model keeps the raw response bytes alongside the decoded fields. Optional fields
            // that were absent or rejected reach their setters as null.
            EuiccInfo2 euiccInfo2 = new EuiccInfo2(response);
            euiccInfo2.setProfileVersion(profileVersion);
            euiccInfo2.setSvn(svn);
            euiccInfo2.setEuiccFirmwareVer(euiccFirmwareVer);
            euiccInfo2.setExtCardResInfo(extCardResInfo);
            euiccInfo2.setJavacardVersion(javacardVersion);
            euiccInfo2.setUiccCapability(uiccCapability);
            euiccInfo2.setGlobalplatformVersion(gpVersion);
            euiccInfo2.setRspCapability(rspCapability);
            euiccInfo2.setCiPKIdListForVerification(pkIdListForVerification);
            euiccInfo2.setCiPKIdListForSigning(pkIdListForSigning);
            euiccInfo2.setEuiccCategory(euiccCategory);
            euiccInfo2.setPpVersion(ppVersion);
            euiccInfo2.setForbiddenPprs(forbiddenProfilePolicyRules);
            euiccInfo2.setSasAcreditationNumber(sasAcreditationNumber);
            euiccInfo2.setCertificationDataObject(certificationDataObject);

            return euiccInfo2;

        } catch (Exception e) {
            // Catching Exception turns any runtime failure from the TLV parser or element getters
            // into a logged null result, the same outcome as the other failure paths.
            Log.e(LOG_TAG, "processGetEuiccInfo2Response: critical error during TLV parsing", e);
        }

        return null;
    }

    /**
     * Copies each child element's bytes into a new list sized to the child count, in document
     * order; only the children are read.
     */
    private static List<byte[]> extractValueList(TlvElement parent) {
        List<TlvElement> children = parent.getChildren();
        List<byte[]> result = new ArrayList<>(children.size());
        for (TlvElement tlvElement : children) {
            result.add(tlvElement.getBytes());
        }
        return result;
    }

    /**
     * Parses the extCardResource value as its own TLV container and requires three integer tags
     * (TAG_81, TAG_82 and TAG_83) for installed applications, free non-volatile memory and free
     * volatile memory. A missing tag or any exception gives null, which parseEuiccInfo2 treats as
     * fatal.
     */
    private static ExtCardResources parseExtCardResources(byte[] binaryValue) {
        Log.d(LOG_TAG, "extractExtCardResInfo()");
        TlvContainer extCardResourceTlvContainer = null;

        TlvParser parser = new TlvParser();
        try {
            extCardResourceTlvContainer = parser.parse(binaryValue);

            if(extCardResourceTlvContainer.getElements().isEmpty()) {
                Log.e(LOG_TAG, "Failed to parse 'extCardResource' structure, no tags found");
                return null;
            }

            int installedAppNumber = 0;
            TlvElement installedAppNumberTag = extCardResourceTlvContainer.getChild(TlvTags.TAG_81);
            if(installedAppNumberTag == null) {
                Log.e(LOG_TAG, "Failed to parse 'extCardResource' structure, 'Number of installed application' tag (0x81) is missing");
                return null;
            }
            installedAppNumber = installedAppNumberTag.getIntValue();

            int freeNonVolatileMem = 0;
            TlvElement freeNonVolatileMemTag = extCardResourceTlvContainer.getChild(TlvTags.TAG_82);
            if(freeNonVolatileMemTag == null) {
                Log.e(LOG_TAG, "Failed to parse 'extCardResource' structure, 'Free non volatile memory' tag (0x82) is missing");
                return null;
            }
            freeNonVolatileMem = freeNonVolatileMemTag.getIntValue();

            int freeVolatileMem = 0;
            TlvElement freeVolatileMemTag = extCardResourceTlvContainer.getChild(TlvTags.TAG_83);
            if(freeVolatileMemTag == null) {
                Log.e(LOG_TAG, "Failed to parse 'extCardResource' structure, 'Free volatile memory' tag (0x83) is missing");
                return null;
            }
            freeVolatileMem = freeVolatileMemTag.getIntValue();

            return new ExtCardResources(installedAppNumber, freeNonVolatileMem, freeVolatileMem);

        } catch (Exception e) {
            Log.e(LOG_TAG, "extractExtCardResInfo: Failed to parse 'extCardResource'", e);
        }
        return null;
    }

    /**
     * Needs at least three value bytes and ignores any extra ones. Each byte is concatenated as a
     * Java byte, so it prints as a signed decimal: 0x0A prints as 10.
     */
    private static String parseVersionString(TlvElement versionTag) {
       byte[] valueRaw = versionTag.getBytes();
       if(valueRaw != null && valueRaw.length >= 3) {
            return valueRaw[0] + "." + valueRaw[1] + "." + valueRaw[2];
        } else {
            Log.e(LOG_TAG, "VersionType: invalid VersionType data, empty/invalid length");
        }
        return null;
    }

    /**
     * Applies the same length rule as parseVersionString. Formatter prints each byte as two
     * lowercase hex digits, treating the byte as unsigned, so 0xFF prints as ff.
     */
    private static String formatVersionHex(TlvElement versionTag) {
        byte[] valueRaw = versionTag.getBytes();
        if(valueRaw != null && valueRaw.length >= 3) {
            return String.format("%02x.%02x.%02x", valueRaw[0], valueRaw[1], valueRaw[2]);
        } else {
            Log.e(LOG_TAG, "VersionType: invalid VersionType data, empty/invalid length");
        }
        return null;
    }

    /**
     * Accepts null and logs an error instead of throwing. Fields print in a fixed order. Null
     * version strings appear as the text "null" through concatenation, while the sets, lists,
     * category and certification object have their own messages for missing values.
     */
    public static void logEuiccInfo(EuiccInfo2 euiccInfo2) {
        if(euiccInfo2 == null) {
            Log.e(LOG_TAG, "logEuiccInfo2: could not log euiccInfo2 data, object is NULL");
            return;
        }

        Log.i("eUICC-Info", "Profile Version: " + euiccInfo2.getProfileVersion());
        Log.i("eUICC-Info", "SVN (SGP.22 Version): " + euiccInfo2.getSvn());
        Log.i("eUICC-Info", "eUICC Firmware Version: " + euiccInfo2.getEuiccFirmwareVer());

        ExtCardResources resources = euiccInfo2.getExtCardResInfo();
        if(resources != null) {
            Log.i("eUICC-Info", "Number of installed application: " + resources.getInstalledAppNumber());
            Log.i("eUICC-Info", "Free Volatile Memory: " + resources.getFreeVolatileMem() + " bytes");
            Log.i("eUICC-Info", "Free Non-volatile Memory: " + resources.getFreeNonVolatileMem() + " bytes");
        } else {
            Log.w("eUICC-Info", "extCardResource is not available");
        }

        Set<UiccCap> uiccCapabilitySet = euiccInfo2.getUiccCapability();
        if(uiccCapabilitySet == null || uiccCapabilitySet.isEmpty()) {
            Log.w("eUICC-Info", "UICC Capability is not available");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("UICC Capability:\n");
            // counter is 1-based, so a comma and newline follow every sixth name, a comma and
            // space follow the others, and nothing follows the last. Seven names print as six on
            // one line, then a comma and newline, then the seventh.
            int counter = 0;
            for(UiccCap cap : uiccCapabilitySet) {
                counter++;
                builder.append(cap.name());
                if (counter != uiccCapabilitySet.size() && counter % 6 == 0) {
                    builder.append(",\n");
                } else if (counter != uiccCapabilitySet.size()) {
                    builder.append(", ");
                }
            }
            Log.i("eUICC-Info", builder.toString());
        }

        Log.i("eUICC-Info", "JavaCard Version: " + euiccInfo2.getJavacardVersion());
        Log.i("eUICC-Info", "GlobalPlatform Version: " + euiccInfo2.getGlobalplatformVersion());

        Set<RspCap> rspCapabilitySet = euiccInfo2.getRspCapability();
        if(rspCapabilitySet == null || rspCapabilitySet.isEmpty()) {
            Log.w("eUICC-Info", "RSP Capability is not available");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("RSP Capability:\n");
            int counter = 0;
            for(RspCap cap : rspCapabilitySet) {
                counter++;
                builder.append(cap.name());
                // Same six-per-line wrapping rule as the UICC capability list above.
                if(counter != rspCapabilitySet.size() && counter % 6 == 0) {
                    builder.append(",\n");
                } else if(counter != rspCapabilitySet.size()) {
                    builder.append(", ");
                }
            }
            Log.i("eUICC-Info", builder.toString());
        }

        List<byte[]> pkIdListForVerification = euiccInfo2.getCiPKIdListForVerification();
        if(pkIdListForVerification == null || pkIdListForVerification.isEmpty()) {
            Log.i("eUICC-Info", "euiccCiPKIdListForVerification is empty");
        } else {
            logPkIdList(pkIdListForVerification, "euiccCiPKIdListForVerification", "eUICC-Info");
        }

        List<byte[]> pkIdListForSigning = euiccInfo2.getCiPKIdListForSigning();
        if(pkIdListForSigning == null || pkIdListForSigning.isEmpty()) {
            Log.i("eUICC-Info", "euiccCiPKIdListForSigning is empty");
        } else {
            logPkIdList(pkIdListForSigning, "euiccCiPKIdListForSigning", "eUICC-Info");
        }

        EuiccCategory category = euiccInfo2.getEuiccCategory();
        Log.i("eUICC-Info", "eUICC Category: " + (category != null ? category.name() : "N/A"));

        Set<PprId> forbiddenPprs = euiccInfo2.getForbiddenPprs();
        // Logged only when at least one rule is present. The brackets from the set's toString are
        // stripped, leaving the comma-separated elements.
        if(forbiddenPprs != null && !forbiddenPprs.isEmpty()) {
            Log.i("eUICC-Info", "Forbidden PPRs: " + forbiddenPprs.toString().replace("[", "").replace("]", ""));
        }

        Log.i("eUICC-Info", "Protection Profile Version: " + euiccInfo2.getPpVersion());
        Log.i("eUICC-Info", "SAS Accreditation Number: " + euiccInfo2.getSasAcreditationNumber());

        String[] certificationDataObject = euiccInfo2.getCertificationDataObject();
        // Printed only as a pair, matching the two-element rule applied during parsing; any other
        // array is reported as unavailable.
        if(certificationDataObject == null || certificationDataObject.length != 2) {
            Log.w("eUICC-Info", "Certification Data Object is not available");
        } else {
            Log.i("eUICC-Info", "Certification Data Object:\n" + certificationDataObject[0] + "\n" + certificationDataObject[1]);
        }
    }

    /**
     * Builds one multi-line message: the title, then each identifier formatted by
     * EuiccUtils.formatPkId, separated by a comma and newline with none after the last. Both
     * callers pass only non-empty lists.
     */
    private static void logPkIdList(List<byte[]> pkIdList, String title, String logTag) {
        StringBuilder builder = new StringBuilder();
        builder.append(title).append(":\n");
        for(int i=0; i < pkIdList.size(); i++) {
            builder.append(EuiccUtils.formatPkId(pkIdList.get(i), 256));
            if(i != pkIdList.size()-1) builder.append(",\n");
        }
        Log.i(logTag, builder.toString());
    }

}
