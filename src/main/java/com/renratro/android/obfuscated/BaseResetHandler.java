/*
 * Clears settings back to their defaults in one pass. Sync is stopped and its notification
 * removed, then every value of each setting enum is set to null. DeviceSetting is the only enum
 * filtered, by INSTALL_SETTINGS, while all secured, account, sync, file sync and UI settings are
 * cleared without exception. The reason is only logged and does not change what is cleared.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.settings.device.SecuredDeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.EnumSet;

/**
 * Resets what every account keeps in settings: the account and its tokens, the sync state and
 * choices, and the screens' remembered state. The app's own handler, registered under the
 * app_reset_handler route, extends this to clear its stores first.
 */
public class BaseResetHandler
{
    public static final Logger logger = LoggerFactory.getLogger(BaseResetHandler.class);

    /**
     * Device settings that belong to the install, not the account: the unique id events and
     * provisioning requests are sent under, the campaign it came with, and whether a screen is
     * showing right now. A reset keeps them.
     */
    public static final EnumSet<DeviceSetting> INSTALL_SETTINGS = EnumSet.of(DeviceSetting.DeviceUniqueId,
            DeviceSetting.UtmCampaign, DeviceSetting.UtmContent, DeviceSetting.UtmSource, DeviceSetting.UtmVariant,
            DeviceSetting.IsApplicationInBackground);

    /**
     * A running sync is stopped first, so it cannot write the settings again while they are
     * cleared. Each setting goes back to its default, which for SetupCompleted means the next
     * launch shows a welcome screen.
     */
    public void onReset(@NonNull Context context, @Nullable ApplicationResetReason resetReason)
    {
        logger.info("Resetting application data, reason: %s", resetReason);

        // Stopping the service and cancelling its notification come before the settings are
        // cleared, so no sync notification is left showing after the reset.
        SyncServiceHelper.stopSyncService(context);
        SyncNotificationManager.cancelNotification(context);

        for (DeviceSetting setting : DeviceSetting.values())
        {
            // For example, DeviceUniqueId stays, while DeviceId and DevicePasswordGuid, which
            // BaseRestClient2 signs in with, are cleared.
            if (!INSTALL_SETTINGS.contains(setting))
            {
                setting.setValue(context, null);
            }
        }
        for (SecuredDeviceSetting setting : SecuredDeviceSetting.values())
        {
            setting.setValue(context, null);
        }
        // This also clears IdTokenExpiration, which BaseRestClient2 reads when it builds a session
        // token.
        for (UnifiedAccountSetting setting : UnifiedAccountSetting.values())
        {
            setting.setValue(null);
        }
        for (SyncDeviceSetting setting : SyncDeviceSetting.values())
        {
            setting.setValue(context, null);
        }
        for (SyncSetting setting : SyncSetting.values())
        {
            setting.setValue(context, null);
        }
        for (FileSyncSetting setting : FileSyncSetting.values())
        {
            setting.setValue(context, null);
        }
        for (UISetting setting : UISetting.values())
        {
            setting.setValue(context, null);
        }

        logger.info("Application data reset");
    }
}
