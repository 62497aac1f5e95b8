/*
 * Keeps its constructor inputs unchanged and, in build, combines them into an ErrorMessages. The
 * title depends only on serviceProvider. The body and details depend on whether the operation code
 * is the SM-DX one. additionalInfo is passed through as given.
 */
package euicc;

import android.content.Context;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;

import com.bradator.android.euicc.R;

/**
 * Works out the texts of a failed eUICC operation from the parts of its detailed code: the
 * operation code, and either the error code or, for SM-DX failures, the subject and reason codes.
 */
public class ErrorMessagesBuilder {
    private final Context context;
    private final String serviceProvider;
    private final String additionalInfo;
    private final int errorCode;
    private final int operationCode;
    /**
     * Read only when operationCode is the SM-DX operation.
     */
    private final String smdxReasonCode;
    private final String smdxSubjectCode;

    public ErrorMessagesBuilder(Context context, String serviceProvider, String additionalInfo, int errorCode,
                                int operationCode, String smdxReasonCode, String smdxSubjectCode) {
        this.context = context;
        this.serviceProvider = serviceProvider;
        this.additionalInfo = additionalInfo;
        this.errorCode = errorCode;
        this.operationCode = operationCode;
        this.smdxReasonCode = smdxReasonCode;
        this.smdxSubjectCode = smdxSubjectCode;
    }

    public ErrorMessages build() {
        // A null or empty provider selects the title without a carrier name.
        String title = TextUtils.isEmpty(serviceProvider)
                ? context.getString(R.string.error_title_no_carrier)
                : context.getString(R.string.error_title, serviceProvider);
        String details;
        String body;
        // In this branch errorCode is ignored, and the details show the subject and reason codes.
        if (operationCode == EuiccManager.OPERATION_SMDX_SUBJECT_REASON_CODE) {
            details = context.getString(R.string.error_details_smdx, smdxSubjectCode, smdxReasonCode);
            body = context.getString(R.string.error_body_smdx);
        } else {
            // Both codes are formatted as integers into the details string.
            details = context.getString(R.string.error_details, operationCode, errorCode);
            body = context.getString(bodyFor(errorCode));
        }
        return new ErrorMessages(title, body, details, additionalInfo);
    }

    private static int bodyFor(int errorCode) {
        // ERROR_TIME_OUT and ERROR_CONNECTION_ERROR share the connection body. Any code not listed
        // falls through to the generic body.
        switch (errorCode) {
            case EuiccManager.ERROR_INVALID_ACTIVATION_CODE:
                return R.string.error_body_invalid_activation_code;
            case EuiccManager.ERROR_INVALID_CONFIRMATION_CODE:
                return R.string.error_body_invalid_confirmation_code;
            case EuiccManager.ERROR_INCOMPATIBLE_CARRIER:
                return R.string.error_body_incompatible_carrier;
            case EuiccManager.ERROR_EUICC_INSUFFICIENT_MEMORY:
                return R.string.error_body_insufficient_memory;
            case EuiccManager.ERROR_TIME_OUT:
            case EuiccManager.ERROR_CONNECTION_ERROR:
                return R.string.error_body_connection;
            default:
                return R.string.error_body_generic;
        }
    }
}
