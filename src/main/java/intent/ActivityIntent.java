package intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * An explicit Intent for one of this app's activities.
 */
public class ActivityIntent extends Intent {

    public ActivityIntent(Context context, Class<? extends Activity> activityClass) {
        super(context, activityClass);
    }
}
