/*
 * Shared base for ES9+, ES10b and ES11 response bodies: subclasses inherit the header and call
 * decodeBase64 from their byte getters. The header nests a FunctionExecutionStatus, which holds a
 * status string and a StatusCodeData made of subject code, reason code and message. All of these
 * are filled by deserialization and exposed read-only.
 */
package com.bradator.android.euicc.http.model;

import android.util.Base64;

/**
 * <p>
 * 描述: ES9+ ES10b ES11公共返回体
 * </p>
 */

public class ESxCommanResponse {
    /**
     * Decodes with Android Base64 and NO_WRAP. Null input and text the decoder rejects both give
     * null, so a null result covers either case. For example, "AQI=" yields the two bytes 0x01 and
     * 0x02.
     */
    public static byte[] decodeBase64(String base64String) {
        if (base64String == null) {
            return null;
        }
        try {
            return Base64.decode(base64String, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // invalid Base64 yields null
            return null;
        }
    }

    /**
     * Null when the JSON carries no header object.
     */
    private Header header;

    public Header getHeader() {
        return header;
    }

    @Override
    public String toString() {
        return "{" +
                "header=" + header +
                '}';
    }

    public static class Header {
        private FunctionExecutionStatus functionExecutionStatus;

        public FunctionExecutionStatus getFunctionExecutionStatus() {
            return functionExecutionStatus;
        }

        @Override
        public String toString() {
            return "{" +
                    "functionExecutionStatus=" + functionExecutionStatus +
                    '}';
        }
    }

    /**
     * status holds the string from the JSON as is; nothing here checks it against a fixed set of
     * values.
     */
    public static class FunctionExecutionStatus {
        private String status;
        private StatusCodeData statusCodeData;

        public String getStatus() {
            return status;
        }

        public StatusCodeData getStatusCodeData() {
            return statusCodeData;
        }

        @Override
        public String toString() {
            return "{" +
                    "status='" + status + '\'' +
                    ", statusCodeData=" + statusCodeData +
                    '}';
        }
    }

    public static class StatusCodeData {
        private String subjectCode;
        private String reasonCode;
        private String message;

        public String getMessage() {
            return message;
        }

        public String getReasonCode() {
            return reasonCode;
        }

        public String getSubjectCode() {
            return subjectCode;
        }

        @Override
        public String toString() {
            return "{" +
                    "subjectCode='" + subjectCode + '\'' +
                    ", reasonCode='" + reasonCode + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
