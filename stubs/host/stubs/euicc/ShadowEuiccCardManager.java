/*
 * Stand-in for the eUICC (the embedded SIM), for Robolectric runs and tests only: a shadow of the
 * hidden EuiccCardManager, registered in src/test/resources/robolectric.properties. It answers the
 * card requests the app makes from the state ShadowEuiccManager holds, on the caller's executor.
 */
package stubs.euicc;

import android.service.euicc.EuiccProfileInfo;
import android.telephony.euicc.EuiccCardManager;
import android.telephony.euicc.EuiccCardManager.ResultCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(value = EuiccCardManager.class, isInAndroidSdk = false)
public class ShadowEuiccCardManager {

    @Implementation
    protected void requestAllProfiles(String cardId, Executor executor, ResultCallback<EuiccProfileInfo[]> callback) {
        EuiccProfileInfo[] profiles = ShadowEuiccManager.state().profiles.stream()
                .map(p -> new EuiccProfileInfo.Builder(p.iccid)
                        .setNickname(p.nickname)
                        .setServiceProviderName(p.serviceProvider)
                        .setProfileName(p.profileName)
                        .setProfileClass(EuiccProfileInfo.PROFILE_CLASS_OPERATIONAL)
                        .setState(p.enabled ? EuiccProfileInfo.PROFILE_STATE_ENABLED : EuiccProfileInfo.PROFILE_STATE_DISABLED)
                        .build())
                .toArray(EuiccProfileInfo[]::new);
        answer(cardId, executor, callback, profiles);
    }

    @Implementation
    protected void requestDefaultSmdpAddress(String cardId, Executor executor, ResultCallback<String> callback) {
        answer(cardId, executor, callback, ShadowEuiccManager.state().defaultSmdpAddress);
    }

    @Implementation
    protected void requestSmdsAddress(String cardId, Executor executor, ResultCallback<String> callback) {
        answer(cardId, executor, callback, ShadowEuiccManager.state().smdsAddress);
    }

    @Implementation
    protected void setDefaultSmdpAddress(String cardId, String defaultSmdpAddress, Executor executor, ResultCallback<Void> callback) {
        if (found(cardId)) {
            ShadowEuiccManager.state.defaultSmdpAddress = defaultSmdpAddress;
        }
        answer(cardId, executor, callback, null);
    }

    /** The card is addressed by its EID; another id, or a disabled eUICC, finds no card. */
    private static boolean found(String cardId) {
        return ShadowEuiccManager.state().enabled && ShadowEuiccManager.state.eid.equals(cardId);
    }

    private static <T> void answer(String cardId, Executor executor, ResultCallback<T> callback, T result) {
        boolean found = found(cardId);
        executor.execute(() -> callback.onComplete(found ? EuiccCardManager.RESULT_OK : EuiccCardManager.RESULT_EUICC_NOT_FOUND,
                found ? result : null));
    }
}
