/*
 * A plain data holder with public fields only: identity strings for the sender plus the events
 * list. Like every field here, the list starts null until a caller sets it.
 */
package com.renratro.android.home.common.event.models;

import java.util.HashMap;
import java.util.List;

/**
 * Body of one analytics report: who sends it, and a batch of events. Field names are the JSON
 * keys.
 */
public class EventsModel
{
    /**
     * The sending install and account, filled by EventsModelHelper. accountId and deviceId stay
     * null until the device is provisioned; uniqueId is set before any event is logged.
     */
    public String uniqueId;
    public String accountId;
    public String deviceId;
    /**
     * Filled from a string resource rather than a stored setting, so it is the same for every
     * report from one build.
     */
    public String carrierId;

    /**
     * Unified account ids, set by the reporting client only when it talks to the unified account
     * services.
     */
    public String anchorId;
    public String assetId;
    public String customerId;
    public String universalId;
    public String applicationId;
    public String assetIdentifier;

    /**
     * One map of string parameters per event, each holding its eventType and eventTime.
     */
    public List<HashMap<String, String>> events;
}
