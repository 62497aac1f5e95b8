/*
 * Holds one profile row. The static factory fills ICCID, nickname, carrier, profile class and port
 * from a SubscriptionInfo, and the enabled state from the caller's flag. Profile and service
 * provider names arrive later through setters. Equality and hashing decide when two snapshots
 * count as the same row.
 */
package euicc.parser;

import android.telephony.SubscriptionInfo;

import java.util.Objects;

/**
 * One embedded profile as the LUI screens show it. The fields come from SubscriptionInfo; the
 * profile and provider names are copied in afterwards from the card's EuiccProfileInfo.
 */
public class ProfileInfo {
    private String iccid;
    private String profileName;
    private String serviceProviderName;
    /**
     * Kept as a CharSequence because getDisplayName returns one, which may carry styling.
     */
    private CharSequence nickname;
    private String providerName;
    /**
     * Holds the SubscriptionInfo profile class.
     */
    private int profileType;
    private int portIndex;
    /**
     * Comes from the caller's active argument, not from the SubscriptionInfo.
     */
    private boolean enabled;

    public static ProfileInfo convertFromSubscriptionInfo(SubscriptionInfo info, boolean active) {
        ProfileInfo profile = new ProfileInfo();
        profile.iccid = info.getIccId();
        profile.nickname = info.getDisplayName();
        // The null check keeps toString from being called on a missing carrier name.
        profile.providerName = info.getCarrierName() == null ? null : info.getCarrierName().toString();
        profile.profileType = info.getProfileClass();
        profile.portIndex = info.getPortIndex();
        profile.enabled = active;
        return profile;
    }

    public String getIccid() {
        return iccid;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getServiceProviderName() {
        return serviceProviderName;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }

    public CharSequence getNickname() {
        return nickname;
    }

    public String getProviderName() {
        return providerName;
    }

    public int getProfileType() {
        return profileType;
    }

    public int getPortIndex() {
        return portIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Same ICCID, names, port and state; the list screen replaces its rows only when these differ. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProfileInfo)) return false;
        ProfileInfo that = (ProfileInfo) o;
        // Nicknames are compared as strings, so a styled and a plain nickname with the same text
        // count as equal. The later-set profileName and serviceProviderName take no part.
        return enabled == that.enabled && portIndex == that.portIndex && profileType == that.profileType
                && Objects.equals(iccid, that.iccid)
                && Objects.equals(nickname == null ? null : nickname.toString(),
                        that.nickname == null ? null : that.nickname.toString())
                && Objects.equals(providerName, that.providerName);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields equals compares, so equal objects always hash alike. Two
        // profiles that differ only in nickname share a hash yet are not equal.
        return Objects.hash(iccid, enabled, portIndex);
    }

    @Override
    public String toString() {
        // Omits the provider and later-set names.
        return "ProfileInfo{iccid=" + iccid + ", nickname=" + nickname + ", enabled=" + enabled + "}";
    }
}
