/*
 * Fetches a unique id response from the server on the IntentService worker thread and publishes
 * its properties in a static map. The distinct id and the UTM fields go to device settings only
 * when no id is stored yet and the response carries a non-empty one.
 */
package com.renratro.android.mediabackup.vault.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.renratro.android.home.rest.model.UniqueIdResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.obfuscated.ApiRequestClient;

import java.util.HashMap;

public class ShareAppDistinctIdService extends IntentService
{
    /**
     * Static so other code can read the latest properties; replaced on every run and null until
     * the first run sets it.
     */
    public static HashMap<String, String> distinctIdProperties;

    public ShareAppDistinctIdService()
    {
        super(ShareAppDistinctIdService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        ApiRequestClient uniqueIdClient = new ApiRequestClient(this);
        UniqueIdResponse response = uniqueIdClient.fetchUniqueId();
        distinctIdProperties = response.responseProperties;
        // An id already stored is never replaced. A distinct id of abc is saved as abc_ followed
        // by the package name.
        if (DeviceSetting.DeviceUniqueId.getValue(this) == null
            && !TextUtils.isEmpty(response.distinct_id))
        {
            DeviceSetting.DeviceUniqueId.setValue(
                this,
                String.format("%s_%s", response.distinct_id, getPackageName()));
            DeviceSetting.UtmCampaign.setValue(this, response.utm_campaign);
            DeviceSetting.UtmContent.setValue(this, response.utm_content);
            DeviceSetting.UtmSource.setValue(this, response.utm_source);
            DeviceSetting.UtmVariant.setValue(this, response.utm_variant);
        }

    }
}
