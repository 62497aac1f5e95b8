/*
 * Holds eUICC information: the raw bytes it was built from, plus decoded fields such as versions,
 * capabilities, CI key identifiers, forbidden PPRs and category, which are filled through setters.
 * The static helpers turn a bit string, given as a boolean array, into capability sets by
 * position, so bit i selects the constant with ordinal i. Because of this, the constant order in
 * RspCap and UiccCap must not change. Nothing in the class parses raw itself.
 */
package com.bradator.android.euicc.http.model;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EuiccInfo2 {

    private static final String TAG = "EUICCInfo2";

    private String profileVersion;
    private String svn;
    private String euiccFirmwareVer;
    private ExtCardResources extCardResInfo;
    /**
     * Kept in bit order when produced by getUiccCapabilityFromMapping, since that helper builds a
     * LinkedHashSet.
     */
    private Set<UiccCap> uiccCapability;
    private String javacardVersion;
    private String globalplatformVersion;
    private String ppVersion;
    private String sasAcreditationNumber;

    /**
     * CI Public Key Identifiers for signing requested by EUICC
     */
    private List<byte[]> ciPKIdListForSigning;
    /**
     * CI Public Key Identifiers for verification requested by EUICC
     */
    private List<byte[]> ciPKIdListForVerification;

    /**
     * An EnumSet when built by PprId.fromMapping; PprId.compare checks two such sets for equality
     * while allowing null.
     */
    private Set<PprId> forbiddenPprs;

    private Set<RspCap> rspCapability;
    private String[] certificationDataObject;
    /**
     * The array passed to the constructor, stored without copying.
     */
    private byte[] raw;

    /**
     * Ordinal i matches bit i of the mapping given to getRspCapabilityFromMapping, so new
     * constants belong only at the end; reordering would change the meaning of every later bit.
     */
    public enum RspCap {
        additionalProfile, loadCrlSupport, rpmSupport, testProfileSupport, osUpdateSupport, lpaApiSupport,
        enterpriseProfilesSupport, lpaProxySupport, crlStaplingV3Support, certChainV3VerificationSupport,
        serviceProviderMessageSupport, signedEventRecordsV3Support, signedCommandCodeV3Support,
    }

    /**
     * Returns null for a null mapping and an empty set for an empty one. Otherwise each true entry
     * adds the constant at its index, in index order, and entries beyond the 13 constants are
     * ignored after a warning. For example, {false, true, true} gives {loadCrlSupport,
     * rpmSupport}, and a 15-entry array logs a warning and drops indices 13 and 14.
     */
    public static Set<RspCap> getRspCapabilityFromMapping(boolean[] mapping) {
        if (mapping != null) {
            Set<RspCap> set = new LinkedHashSet<>();
            if (mapping.length > RspCap.values().length) {
                Log.w(TAG, "getEuiccRspCapFromMapping: mapping contains more values than expected");
            }
            // Capping at the enum size keeps values()[i] from throwing
            // ArrayIndexOutOfBoundsException.
            int len = Math.min(mapping.length, RspCap.values().length);
            if (len == 0) {
                return set;
            }
            for (int i = 0; i < len; i++) {
                if (mapping[i]) {
                    set.add(RspCap.values()[i]);
                }
            }
            return set;
        } else {
            Log.w(TAG, "getEuiccRspCapFromMapping: boolean[] mapping is null");
            return null;
        }
    }

    /**
     * Follows the same rules as getRspCapabilityFromMapping over the 25 UiccCap constants: null
     * gives null, empty gives an empty set, and extra entries are warned about and dropped. For
     * example, a mapping with only index 1 set gives {usimSupport}, and index 9 maps to rfu2.
     */
    public static Set<UiccCap> getUiccCapabilityFromMapping(boolean[] mapping) {
        if (mapping != null) {
            Set<UiccCap> set = new LinkedHashSet<>();
            if (mapping.length > UiccCap.values().length) {
                Log.w(TAG, "getUiccCapFromMapping: mapping contains more values than expected");
            }
            int len = Math.min(mapping.length, UiccCap.values().length);
            if (len == 0) {
                return set;
            }
            for (int i = 0; i < len; i++) {
                if (mapping[i]) {
                    set.add(UiccCap.values()[i]);
                }
            }
            return set;
        } else {
            Log.w(TAG, "getUiccCapFromMapping: boolean[] mapping is null");
            return null;
        }
    }

    /**
     * 描述: 卡所挂载的应用程序及可用性
     */
    public enum UiccCap {
        /**
         * Positions follow the bit order read by getUiccCapabilityFromMapping, so constants may
         * only be appended.
         */
        contactlessSupport, usimSupport, isimSupport, csimSupport, akaMilenage,
        akaCave, akaTuak128, akaTuak256, usimTestAlgorithm, rfu2,
        gbaAuthenUsim, gbaAuthenISim, mbmsAuthenUsim, eapClient,
        javacard, multos, multipleUsimSupport, multipleIsimSupport, multipleCsimSupport,
        berTlvFileSupport, dfLinkSupport, cat_tp, get_identity, profile_a_x25519, profile_b_p256,
    }

    /**
     * 描述: EUICC种类
     */
    public enum EuiccCategory {
        /**
         * Set only through setEuiccCategory, and null until then.
         */
        other, basicEuicc, mediumEuicc, contactlessEuicc
    }

    private EuiccCategory euiccCategory;

    /**
     * Only raw is assigned; every other field stays null until its setter runs.
     */
    public EuiccInfo2(byte[] raw) {
        this.raw = raw;
    }

    public String[] getCertificationDataObject() {
        return certificationDataObject;
    }

    public List<byte[]> getCiPKIdListForSigning() {
        return ciPKIdListForSigning;
    }

    public List<byte[]> getCiPKIdListForVerification() {
        return ciPKIdListForVerification;
    }

    public EuiccCategory getEuiccCategory() {
        return euiccCategory;
    }

    public String getEuiccFirmwareVer() {
        return euiccFirmwareVer;
    }

    public ExtCardResources getExtCardResInfo() {
        return extCardResInfo;
    }

    public Set<PprId> getForbiddenPprs() {
        return forbiddenPprs;
    }

    public String getGlobalplatformVersion() {
        return globalplatformVersion;
    }

    public String getJavacardVersion() {
        return javacardVersion;
    }

    public String getPpVersion() {
        return ppVersion;
    }

    public String getProfileVersion() {
        return profileVersion;
    }

    /**
     * Returns the stored array itself, so writing into the result changes what later calls return.
     */
    public byte[] getRaw() {
        return raw;
    }

    public Set<RspCap> getRspCapability() {
        return rspCapability;
    }

    public String getSasAcreditationNumber() {
        return sasAcreditationNumber;
    }

    public String getSvn() {
        return svn;
    }

    public Set<UiccCap> getUiccCapability() {
        return uiccCapability;
    }

    public void setCertificationDataObject(String[] certificationDataObject) {
        this.certificationDataObject = certificationDataObject;
    }

    public void setCiPKIdListForSigning(List<byte[]> ciPKIdListForSigning) {
        this.ciPKIdListForSigning = ciPKIdListForSigning;
    }

    public void setCiPKIdListForVerification(List<byte[]> ciPKIdListForVerification) {
        this.ciPKIdListForVerification = ciPKIdListForVerification;
    }

    public void setEuiccCategory(EuiccCategory euiccCategory) {
        this.euiccCategory = euiccCategory;
    }

    public void setEuiccFirmwareVer(String euiccFirmwareVer) {
        this.euiccFirmwareVer = euiccFirmwareVer;
    }

    public void setExtCardResInfo(ExtCardResources extCardResInfo) {
        this.extCardResInfo = extCardResInfo;
    }

    public void setForbiddenPprs(Set<PprId> forbiddenPprs) {
        this.forbiddenPprs = forbiddenPprs;
    }

    public void setGlobalplatformVersion(String globalplatformVersion) {
        this.globalplatformVersion = globalplatformVersion;
    }

    public void setJavacardVersion(String javacardVersion) {
        this.javacardVersion = javacardVersion;
    }

    public void setPpVersion(String ppVersion) {
        this.ppVersion = ppVersion;
    }

    public void setProfileVersion(String profileVersion) {
        this.profileVersion = profileVersion;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public void setRspCapability(Set<RspCap> rspCapability) {
        this.rspCapability = rspCapability;
    }

    public void setSasAcreditationNumber(String sasAcreditationNumber) {
        this.sasAcreditationNumber = sasAcreditationNumber;
    }

    public void setSvn(String svn) {
        this.svn = svn;
    }

    public void setUiccCapability(Set<UiccCap> uiccCapability) {
        this.uiccCapability = uiccCapability;
    }
}
