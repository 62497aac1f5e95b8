package euicc;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * The soft keyboard, and the check of a typed or scanned activation code.
 */
public final class KeyboardUtil {

    /**
     * GSMA SGP.22 activation code: "1$" SM-DP+ address "$" matching ID, then optionally "$" SM-DP+
     * OID and "$" confirmation-code-required flag, for example 1$smdp.example.com$ABC-123.
     */
    private static final Pattern ACTIVATION_CODE =
            Pattern.compile("1\\$[A-Za-z0-9.-]+\\$[A-Za-z0-9-]+(\\$[0-9.]*(\\$1?)?)?");

    private KeyboardUtil() {
    }

    public static boolean isValidActivationCode(String code) {
        return code != null && ACTIVATION_CODE.matcher(code).matches();
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
