/*
 * Immutable pair of an event identifier and a server address, as found in the eventEntries list of
 * AuthenticateClientResponse.
 */
package com.bradator.android.euicc.http.model;

public class ES11Event {
    private String eventId;
    private String rspServerAddress;

    /**
     * Both values are stored as given, nulls included.
     */
    public ES11Event(String eventId, String rspServerAddress) {
        this.eventId = eventId;
        this.rspServerAddress = rspServerAddress;
    }

    public String getEventId() {
        return eventId;
    }

    public String getRspServerAddress() {
        return rspServerAddress;
    }

    @Override
    public String toString() {
        return "Event{" +
                "eventId='" + eventId + '\'' +
                ", rspServerAddress='" + rspServerAddress + '\'' +
                '}';
    }
}
