/*
 * The start: plays the Android system's part for this app under Robolectric, its host here, with
 * the stand-ins from stubs/ (robolectric.properties registers the eUICC stand-in). It launches an
 * entry activity as the launcher or a caller would, runs the services the app starts, follows the
 * activities the app starts, and prints what each screen shows. Not a test.
 *
 *   mvn -q -o test-compile exec:exec@start                     (the launcher: MainActivity)
 *   mvn -q -o test-compile exec:exec@start -Dstart.activity=<class> -Dstart.extras="key=value;flag:b=true;n:i=3"
 *       [-Dstart.caller=<package of the calling app, which then holds stubs/caller-cert.der>]
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String entry = System.getProperty("start.activity", "");
        Intent intent = entry.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), entry);
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String[] keyType = kv[0].split(":");
            String type = keyType.length > 1 ? keyType[1] : "s";
            if (type.equals("i")) intent.putExtra(keyType[0], Integer.parseInt(kv[1]));
            else if (type.equals("b")) intent.putExtra(keyType[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(keyType[0], kv[1]);
        }
        String caller = System.getProperty("start.caller", "");
        if (caller.isEmpty()) caller = null;
        if (caller != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = caller;
            info.signatures = new Signature[]{new Signature(Files.readAllBytes(Paths.get("stubs/caller-cert.der")))};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Host.runStartedServices();
        // Unlike the Android system, which follows every start, this loop follows at most eight
        // activity launches in a row, so screens that keep starting each other stop being followed
        // after the eighth.
        for (int hop = 0; intent != null && hop < 8; hop++) {
            Activity activity = launch(intent, caller);
            // Only the first screen gets the calling package; any screen it leads to gets none set
            // here.
            caller = null;
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            if (!activity.isFinishing()) {
                printScreen(activity);
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null && activity.isFinishing()) {
                System.out.println("-- finished, result " + shadowOf(activity).getResultCode()
                        + " " + extrasOf(shadowOf(activity).getResultIntent()));
            }
        }
    }

    private Activity launch(Intent intent, String caller) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            ActivityInfo activityInfo = info.activityInfo;
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
        }
        System.out.println("== " + intent.getComponent().getShortClassName() + " " + extrasOf(intent));
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (caller != null) {
            shadowOf(controller.get()).setCallingPackage(caller);
        }
        controller.setup();
        settle();
        // Services the app started are created and started here, between screens and only after
        // the activity's setup and a settle, one at a time.
        Host.runStartedServices();
        settle();
        return controller.get();
    }

    /** Lets background work (RxJava, executors, coroutines) finish, then runs the delayed posts. */
    private static void settle() {
        Host.settle();
        // Idling moves the paused main looper's clock three seconds ahead at once, so posts
        // delayed up to that long run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    private static void printScreen(Activity activity) {
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("title: " + title);
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text.toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = group.getClass().getSimpleName().equals("RecyclerView");
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) System.out.println(indent + "row " + i + ":");
                printTexts(group.getChildAt(i), list ? indent + "  " : indent);
            }
        }
    }

    private static String extrasOf(Intent intent) {
        return intent == null || intent.getExtras() == null ? "" : intent.getExtras().toString();
    }
}
