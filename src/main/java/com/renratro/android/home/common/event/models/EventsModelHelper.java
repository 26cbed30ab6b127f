/*
 * A single static factory that fills a new EventsModel from device settings and a carrier string
 * resource. Nothing is cached between calls.
 */
package com.renratro.android.home.common.event.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.obfuscated.StringResources;

/**
 * Builds the report body that analytics events are sent in.
 */
public class EventsModelHelper
{
    /**
     * Returns a new model naming this install, its account and its carrier, with no events yet.
     * Settings are read at each call, so a model built after provisioning carries the account ids.
     */
    @NonNull
    public static EventsModel getEventModelInstance(@NonNull Context context)
    {
        // A new object on every call, so a caller can attach its own events list without touching
        // any other report.
        EventsModel eventsModel = new EventsModel();
        eventsModel.uniqueId = DeviceSetting.DeviceUniqueId.getValue(context);
        eventsModel.accountId = DeviceSetting.AccountId.getValue(context);
        eventsModel.deviceId = DeviceSetting.DeviceId.getValue(context);
        // Comes from a resource, not a setting, so it does not change at runtime.
        eventsModel.carrierId = context.getString(StringResources.carrier_id);
        return eventsModel;
    }
}
