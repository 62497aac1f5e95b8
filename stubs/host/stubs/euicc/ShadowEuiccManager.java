/*
 * Stand-in for the eUICC (the embedded SIM and the platform's eUICC service), for Robolectric runs
 * and tests only; registered as a shadow in src/test/resources/robolectric.properties.
 * It holds the card's state, read on first use from stubs/euicc.json (or the file the system
 * property "euicc.state" names), answers each EuiccManager call from that state and the request
 * through the callback PendingIntent, as the platform does, and after every change publishes the
 * embedded subscriptions through Robolectric's ShadowSubscriptionManager.
 */
package stubs.euicc;

import static android.telephony.euicc.EuiccManager.*;
import static android.service.euicc.EuiccService.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccCardManager;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(EuiccManager.class)
public class ShadowEuiccManager {
    /** The settings file's form. */
    static class State {
        String eid, defaultSmdpAddress, smdsAddress, euiccInfo2;
        boolean enabled;
        List<Profile> profiles = new ArrayList<>();
        List<Offer> smdsSubscriptions = new ArrayList<>();
        transient String factorySmdpAddress;
    }

    static class Profile {
        String iccid, nickname, serviceProvider, profileName;
        boolean enabled;
        int subscriptionId;
    }

    static class Offer {
        String activationCode, carrierName;
    }

    /** An operation waiting for a resolution; it runs again with the answers gathered so far. */
    private interface Operation {
        void run(PendingIntent callback, Bundle resolution);
    }

    /** SGP.22 4.1: 1$SM-DP+ address$matching id[$SM-DP+ OID[$confirmation code required flag]]. */
    private static final Pattern ACTIVATION_CODE =
            Pattern.compile("(?:LPA:)?1\\$([A-Za-z0-9.-]+)\\$([^$]*)(?:\\$([0-9.]*)(?:\\$([01]))?)?");

    static State state;
    private static Application app;
    private static Operation waiting;
    private static final Set<SubscriptionManager> subscriptionManagers =
            Collections.newSetFromMap(new WeakHashMap<>());

    @RealObject private EuiccManager realManager;

    /** Replaces the state with the given JSON, in the settings file's form, and publishes it. */
    public static void load(String json) {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            subscriptionManagers.clear();
            // Installed as the device's LPA: it holds the permission its manifest asks for.
            try {
                if (Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                        .requestedPermissions).contains(Manifest.permission.WRITE_EMBEDDED_SUBSCRIPTIONS)) {
                    Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EMBEDDED_SUBSCRIPTIONS);
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        waiting = null;
        state = new Gson().fromJson(json, State.class);
        state.factorySmdpAddress = state.defaultSmdpAddress;
        publish();
    }

    /**
     * Robolectric calls no @Resetter of a shadow named in robolectric.properties, so the state is
     * read again from the file whenever a new application (each test has its own) first uses it.
     */
    static State state() {
        if (state == null || app != RuntimeEnvironment.getApplication()) {
            try {
                load(new String(Files.readAllBytes(Paths.get(System.getProperty("euicc.state", "stubs/euicc.json"))),
                        StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return state;
    }

    @Implementation
    protected void __constructor__(Context context) {
        Shadow.invokeConstructor(EuiccManager.class, realManager, ClassParameter.from(Context.class, context));
        state();
        // A context may have its own SubscriptionManager with its own listeners: publish tells them all.
        subscriptionManagers.add(context.getSystemService(SubscriptionManager.class));
    }

    @Implementation
    protected boolean isEnabled() {
        return state().enabled;
    }

    @Implementation
    protected String getEid() {
        return state().enabled ? state.eid : null;
    }

    @Implementation
    protected EuiccInfo getEuiccInfo() {
        return state().enabled ? new EuiccInfo(state.euiccInfo2) : null;
    }

    @Implementation
    protected void getDownloadableSubscriptionMetadata(DownloadableSubscription subscription, PendingIntent callback) {
        answer(callback, () -> {
            Matcher code = parse(subscription.getEncodedActivationCode());
            if (code == null) {
                sendError(callback, OPERATION_METADATA, ERROR_INVALID_ACTIVATION_CODE);
                return;
            }
            send(callback, EMBEDDED_SUBSCRIPTION_RESULT_OK, new Intent().putExtra(EXTRA_EMBEDDED_SUBSCRIPTION_DOWNLOADABLE_SUBSCRIPTION,
                    new DownloadableSubscription.Builder(subscription).setCarrierName(carrierName(code)).build()));
        });
    }

    @Implementation
    protected void downloadSubscription(DownloadableSubscription subscription, boolean switchAfterDownload, PendingIntent callback) {
        answer(callback, () -> download(subscription.getEncodedActivationCode(), switchAfterDownload, callback, new Bundle()));
    }

    private static void download(String activationCode, boolean switchAfterDownload, PendingIntent callback, Bundle resolution) {
        Operation again = (cb, answers) -> download(activationCode, switchAfterDownload, cb, answers);
        if (!privileged() && !resolution.getBoolean(EXTRA_RESOLUTION_CONSENT)) {
            askResolution(ACTION_RESOLVE_NO_PRIVILEGES, 0, callback, resolution, again);
            return;
        }
        Matcher code = parse(activationCode);
        if (code == null) {
            sendError(callback, OPERATION_DOWNLOAD, ERROR_INVALID_ACTIVATION_CODE);
            return;
        }
        if ("1".equals(code.group(4))) {
            if (!resolution.containsKey(EXTRA_RESOLUTION_CONFIRMATION_CODE)) {
                askResolution(ACTION_RESOLVE_RESOLVABLE_ERRORS, RESOLVABLE_ERROR_CONFIRMATION_CODE, callback, resolution, again);
                return;
            }
            if (resolution.getString(EXTRA_RESOLUTION_CONFIRMATION_CODE, "").trim().isEmpty()) {
                sendError(callback, OPERATION_DOWNLOAD, ERROR_INVALID_CONFIRMATION_CODE);
                return;
            }
        }
        // The profile's ICCID follows from the code, so one code installs one profile only once.
        String digits = "89" + String.format("%017d", (UUID.nameUUIDFromBytes(code.group().getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE) % 100_000_000_000_000_000L);
        String iccid = digits + luhn(digits);
        if (state.profiles.stream().anyMatch(p -> p.iccid.equals(iccid))) {
            sendError(callback, OPERATION_DOWNLOAD, ERROR_INSTALL_PROFILE);
            return;
        }
        Profile profile = new Profile();
        profile.iccid = iccid;
        profile.serviceProvider = profile.profileName = carrierName(code);
        profile.subscriptionId = state.profiles.stream().mapToInt(p -> p.subscriptionId).max().orElse(0) + 1;
        state.profiles.add(profile);
        if (switchAfterDownload) {
            state.profiles.forEach(p -> p.enabled = p == profile);
        }
        // The SM-DS event is used up by the download.
        state.smdsSubscriptions.removeIf(offer -> offer.activationCode.equals(activationCode));
        publish();
        send(callback, EMBEDDED_SUBSCRIPTION_RESULT_OK, null);
    }

    @Implementation
    protected void switchToSubscription(int subscriptionId, PendingIntent callback) {
        answer(callback, () -> switchTo(subscriptionId, callback, new Bundle()));
    }

    @Implementation
    protected void switchToSubscription(int subscriptionId, int portIndex, PendingIntent callback) {
        // The stand-in card has one port, 0.
        answer(callback, () -> {
            if (portIndex != 0) {
                sendError(callback, OPERATION_SWITCH, ERROR_INVALID_PORT);
            } else {
                switchTo(subscriptionId, callback, new Bundle());
            }
        });
    }

    /** Id -1 disables the enabled profile; another id enables its profile and disables the others. */
    private static void switchTo(int subscriptionId, PendingIntent callback, Bundle resolution) {
        Profile target = profile(subscriptionId);
        if (target == null && subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            send(callback, EMBEDDED_SUBSCRIPTION_RESULT_ERROR, null);
            return;
        }
        if (!privileged() && !resolution.getBoolean(EXTRA_RESOLUTION_CONSENT)) {
            askResolution(ACTION_RESOLVE_NO_PRIVILEGES, 0, callback, resolution,
                    (cb, answers) -> switchTo(subscriptionId, cb, answers));
            return;
        }
        state.profiles.forEach(p -> p.enabled = p == target);
        publish();
        send(callback, EMBEDDED_SUBSCRIPTION_RESULT_OK, null);
    }

    @Implementation
    protected void deleteSubscription(int subscriptionId, PendingIntent callback) {
        answer(callback, () -> change(subscriptionId, callback, state.profiles::remove));
    }

    @Implementation
    protected void eraseSubscriptions(PendingIntent callback) {
        eraseSubscriptions(EuiccCardManager.RESET_OPTION_DELETE_OPERATIONAL_PROFILES, callback);
    }

    /** Every stand-in profile is operational, so RESET_OPTION_DELETE_FIELD_LOADED_TEST_PROFILES removes none. */
    @Implementation
    protected void eraseSubscriptions(int options, PendingIntent callback) {
        answer(callback, () -> {
            if ((options & EuiccCardManager.RESET_OPTION_DELETE_OPERATIONAL_PROFILES) != 0) {
                state.profiles.clear();
            }
            if ((options & EuiccCardManager.RESET_OPTION_RESET_DEFAULT_SMDP_ADDRESS) != 0) {
                state.defaultSmdpAddress = state.factorySmdpAddress;
            }
            publish();
            send(callback, EMBEDDED_SUBSCRIPTION_RESULT_OK, null);
        });
    }

    @Implementation
    protected void updateSubscriptionNickname(int subscriptionId, String nickname, PendingIntent callback) {
        answer(callback, () -> change(subscriptionId, callback, profile -> profile.nickname = nickname));
    }

    /** Changes the profile with this id, publishes and answers OK; an unknown id gets an error. */
    private static void change(int subscriptionId, PendingIntent callback, Consumer<Profile> change) {
        Profile profile = profile(subscriptionId);
        if (profile == null) {
            send(callback, EMBEDDED_SUBSCRIPTION_RESULT_ERROR, null);
            return;
        }
        change.accept(profile);
        publish();
        send(callback, EMBEDDED_SUBSCRIPTION_RESULT_OK, null);
    }

    /** The SM-DS's offers, as a DownloadableSubscription[]; no extra when there are none. */
    @Implementation
    protected void getDefaultDownloadableSubscriptionList(PendingIntent callback) {
        answer(callback, () -> {
            DownloadableSubscription[] offers = state.smdsSubscriptions.stream()
                    .map(offer -> new DownloadableSubscription.Builder(offer.activationCode).setCarrierName(offer.carrierName).build())
                    .toArray(DownloadableSubscription[]::new);
            send(callback, EMBEDDED_SUBSCRIPTION_RESULT_OK, offers.length == 0 ? null
                    : new Intent().putExtra(EXTRA_EMBEDDED_SUBSCRIPTION_DOWNLOADABLE_SUBSCRIPTIONS, offers));
        });
    }

    /** As the platform, but Robolectric's startIntentSenderForResult would drop the callback fill-in. */
    @Implementation
    protected void startResolutionActivity(Activity activity, int requestCode, Intent resultIntent, PendingIntent callbackIntent) {
        PendingIntent resolution = resultIntent.getParcelableExtra(EXTRA_EMBEDDED_SUBSCRIPTION_RESOLUTION_INTENT, PendingIntent.class);
        if (resolution == null) {
            throw new IllegalArgumentException("Invalid result intent");
        }
        Intent intent = new Intent(((ShadowPendingIntent) Shadow.extract(resolution)).getSavedIntent());
        activity.startActivityForResult(intent.putExtra(EXTRA_EMBEDDED_SUBSCRIPTION_RESOLUTION_CALLBACK_INTENT, callbackIntent), requestCode);
    }

    /** Completes the operation waiting for a resolution; the answer goes to the resolution's callback. */
    @Implementation
    protected void continueOperation(Intent resolutionIntent, Bundle resolutionExtras) {
        PendingIntent callback = resolutionIntent.getParcelableExtra(EXTRA_EMBEDDED_SUBSCRIPTION_RESOLUTION_CALLBACK_INTENT, PendingIntent.class);
        Operation operation = waiting;
        waiting = null;
        if (callback == null || operation == null) {
            return;
        }
        answer(callback, () -> {
            if (resolutionExtras.containsKey(EXTRA_RESOLUTION_CONSENT) && !resolutionExtras.getBoolean(EXTRA_RESOLUTION_CONSENT)) {
                send(callback, EMBEDDED_SUBSCRIPTION_RESULT_ERROR, null);
            } else {
                operation.run(callback, resolutionExtras);
            }
        });
    }

    /** Answers later on the main looper, like the platform service; a disabled eUICC answers every call with an error. */
    private static void answer(PendingIntent callback, Runnable work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state().enabled) {
                work.run();
            } else {
                send(callback, EMBEDDED_SUBSCRIPTION_RESULT_ERROR, null);
            }
        });
    }

    private static void askResolution(String action, int errors, PendingIntent callback, Bundle answers, Operation operation) {
        Context context = RuntimeEnvironment.getApplication();
        Intent ui = new Intent(action).setPackage(context.getPackageName());
        if (errors != 0) {
            ui.putExtra(EXTRA_RESOLVABLE_ERRORS, errors);
        }
        waiting = (cb, more) -> {
            Bundle all = new Bundle(answers);
            all.putAll(more);
            operation.run(cb, all);
        };
        send(callback, EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR, new Intent()
                .putExtra(EXTRA_EMBEDDED_SUBSCRIPTION_RESOLUTION_ACTION, action)
                .putExtra(EXTRA_EMBEDDED_SUBSCRIPTION_RESOLUTION_INTENT, PendingIntent.getActivity(context, 0, ui,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)));
    }

    private static boolean privileged() {
        return RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.WRITE_EMBEDDED_SUBSCRIPTIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Matcher parse(String activationCode) {
        Matcher code = ACTIVATION_CODE.matcher(activationCode == null ? "" : activationCode);
        return code.matches() ? code : null;
    }

    /** The SM-DS offer's carrier name, else one made from the SM-DP+ host: smdp.roam-far.com gives "Roam Far". */
    private static String carrierName(Matcher code) {
        for (Offer offer : state.smdsSubscriptions) {
            if (offer.activationCode.equals(code.group())) {
                return offer.carrierName;
            }
        }
        String[] labels = code.group(1).split("\\.");
        StringBuilder name = new StringBuilder();
        for (String word : labels[Math.max(0, labels.length - 2)].split("-")) {
            if (!word.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.toString();
    }

    private static String luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return String.valueOf((10 - sum % 10) % 10);
    }

    private static Profile profile(int subscriptionId) {
        return state.profiles.stream().filter(p -> p.subscriptionId == subscriptionId).findFirst().orElse(null);
    }

    private static void send(PendingIntent callback, int resultCode, Intent extras) {
        try {
            callback.send(RuntimeEnvironment.getApplication(), resultCode, extras);
        } catch (PendingIntent.CanceledException e) {
            // the app cancelled its callback: nobody listens
        }
    }

    /** The detailed code as the platform builds it: operation code in the top byte, error code below. */
    private static void sendError(PendingIntent callback, int operation, int error) {
        send(callback, EMBEDDED_SUBSCRIPTION_RESULT_ERROR,
                new Intent().putExtra(EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, operation << 24 | error));
    }

    /** Lists every profile as an embedded subscription, the enabled ones as active too, and tells the listeners. */
    static void publish() {
        List<SubscriptionInfo> all = new ArrayList<>();
        List<SubscriptionInfo> active = new ArrayList<>();
        for (Profile p : state.profiles) {
            SubscriptionInfo info = SubscriptionInfoBuilder.newBuilder()
                    .setId(p.subscriptionId)
                    .setIccId(p.iccid)
                    .setIsEmbedded(true)
                    .setDisplayName(p.nickname != null && !p.nickname.isEmpty() ? p.nickname : p.serviceProvider)
                    .setCarrierName(p.serviceProvider)
                    .setProfileClass(SubscriptionManager.PROFILE_CLASS_OPERATIONAL)
                    .setSimSlotIndex(p.enabled ? 0 : SubscriptionManager.INVALID_SIM_SLOT_INDEX)
                    .buildSubscriptionInfo();
            all.add(info);
            if (p.enabled) {
                active.add(info);
            }
        }
        // The lists are shared by all managers: set both through a manager nobody listens to, then
        // let each manager tell its own listeners once, with both lists already in place.
        Context context = RuntimeEnvironment.getApplication();
        ShadowSubscriptionManager lists = Shadow.extract(new SubscriptionManager(context));
        lists.setAllSubscriptionInfoList(all);
        lists.setActiveSubscriptionInfoList(active);
        subscriptionManagers.add(context.getSystemService(SubscriptionManager.class));
        for (SubscriptionManager manager : new ArrayList<>(subscriptionManagers)) {
            ((ShadowSubscriptionManager) Shadow.extract(manager)).setActiveSubscriptionInfoList(active);
        }
    }
}
