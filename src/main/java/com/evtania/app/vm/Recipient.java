/*
 * Holds data about one recipient and their device: owner, name, device token and vendor, last
 * activity and sign-in details, and an activation flag. Date-time values are stored as strings and
 * parsed to Date only when asked for, through RfcDateTimeParser, so each call to a Date getter
 * parses again. toString renders the whole object as pretty-printed JSON with Gson instead of
 * listing the fields by hand.
 */
package com.evtania.app.vm;

import com.google.gson.GsonBuilder;
import com.evtania.app.utils.RfcDateTimeParser;

import java.util.Date;

public class Recipient {
    private String owner;
    private String primaryName;
    private String deviceToken;
    private DeviceVendor deviceVendor;
    private String lastActiveLocation;
    private String lastActiveDateTime;
    private String lastActiveIPAddress;
    private String lastSignedInDateTime;
    private String deviceIds;
    private String clientInfo;
    /**
     * Boxed, so it can be null as well as true or false. Unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean activated;

    public Boolean getActivated() {
        return activated;
    }

    public void setActivated(Boolean activated) {
        this.activated = activated;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public DeviceVendor getDeviceVendor() {
        return deviceVendor;
    }

    public void setDeviceVendor(DeviceVendor deviceVendor) {
        this.deviceVendor = deviceVendor;
    }

    public String getLastActiveLocation() {
        return lastActiveLocation;
    }

    public void setLastActiveLocation(String lastActiveLocation) {
        this.lastActiveLocation = lastActiveLocation;
    }

    /**
     * Parses lastActiveDateTime on every call and leaves the stored string unchanged; its raw form
     * is still available from getLastActiveDateTime.
     */
    public Date getLastActiveDate() {
        return RfcDateTimeParser.parseDateString(lastActiveDateTime);
    }

    public String getLastActiveDateTime() {
        return lastActiveDateTime;
    }

    public void setLastActiveDateTime(String lastActiveDateTime) {
        this.lastActiveDateTime = lastActiveDateTime;
    }

    public String getLastActiveIPAddress() {
        return lastActiveIPAddress;
    }

    public void setLastActiveIPAddress(String lastActiveIPAddress) {
        this.lastActiveIPAddress = lastActiveIPAddress;
    }

    /**
     * Works the same way as getLastActiveDate, but on lastSignedInDateTime.
     */
    public Date getLastSignedInDate() {
        return RfcDateTimeParser.parseDateString(lastSignedInDateTime);
    }

    public String getLastSignedInDateTime() {
        return lastSignedInDateTime;
    }

    public void setLastSignedInDateTime(String lastSignedInDateTime) {
        this.lastSignedInDateTime = lastSignedInDateTime;
    }

    @Override
    public String toString() {
        // Builds a new Gson on every call. By default Gson leaves out null fields, so values that
        // were never set do not appear in the output.
        return new GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(this);
    }
}
