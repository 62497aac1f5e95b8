/*
 * Wraps one pending notification string for sending; it has no accessors.
 */
package com.bradator.android.euicc.http.model;

public class HandleNotificationRequest {
    /** pendingNotification Item */
    private String pendingNotification;

    public HandleNotificationRequest(String pendingNotification) {
        this.pendingNotification = pendingNotification;
    }
}
