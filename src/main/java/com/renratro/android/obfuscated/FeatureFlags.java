/*
 * Registers default values for a set of named tweaks through MixpanelApi and reads boolean and
 * string tweaks back by key, logging each lookup. setDefaults reads resources and carrier state,
 * so it needs a Context that can supply them. The key fields are public, static and not final, so
 * reassigning one changes the key used by both the defaults and any later lookups.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.cricket.R;

public class FeatureFlags {
    public static final Logger LOG = LoggerFactory.getLogger(FeatureFlags.class);

    public static String APPSHARE_DOWNLOAD_LINK_KEY = "APPSHARE_EnableShareAppDownloadLink";
    public static String SHOW_OPTIMIZE_KEEPALL_KEY = "SHOW_OPTIMIZE_KEEPALL_BUTTON";
    public static String MEDIA_SHARE_LIMIT_KEY = "mediaShareLimit";
    public static String ENABLE_THROWBACK_KEY = "ENABLE_THROWBACK";
    public static String ENABLE_SERVER_THROWBACK_KEY = "ENABLE_SERVER_THROWBACK";
    public static String CORE_SHOW_FILE_COUNT_BADGE_KEY = "CORE_SHOW_FILE_COUNT_BADGE";
    public static String CORE_UBIF_OFFER_AVAILABLE_KEY = "CORE_UBIF_OFFER_AVAILABLE";
    public static String ATT_PA4_CARD_MESSAGE_KEY = "ATT_PA4_CARD_MESSAGE";
    public static String ATT_PA4_CARD_DISMISS_SHOWN_KEY = "ATT_PA4_CARD_DISMISS_SHOWN";
    public static String ENABLE_DOCUMENT_BACKUP_CAMPAIGN_KEY = "ENABLE_DOCUMENT_BACKUP_CAMPAIGN";
    public static String ENABLE_SANTA_PROMO_KEY = "ENABLE_SANTA_PROMO";
    public static String ENABLE_FACEBOOK_LOGIN_KEY = "ENABLE_FACEBOOK_LOGIN";
    public static String ENABLE_MOM_ONBOARDING_KEY = "ENABLE_MOM_ONBOARDING";

    /**
     * Integer, boolean and string defaults are declared in one pass; three of them depend on the
     * context rather than on literals.
     */
    public static void setDefaults(Context context) {
        MixpanelApi.booleanTweak(APPSHARE_DOWNLOAD_LINK_KEY, false);
        MixpanelApi.booleanTweak(SHOW_OPTIMIZE_KEEPALL_KEY, false);
        // The share-limit default comes from an integer resource, so it can differ by resource
        // configuration.
        MixpanelApi.intTweak(MEDIA_SHARE_LIMIT_KEY, context.getResources().getInteger(R.integer.multi_share_selection_limit));
        MixpanelApi.booleanTweak(CORE_SHOW_FILE_COUNT_BADGE_KEY, true);
        MixpanelApi.booleanTweak(ENABLE_THROWBACK_KEY, true);
        MixpanelApi.booleanTweak(ENABLE_SERVER_THROWBACK_KEY, false);
        // Defaults to true only when AppUtils.isAffCarrier reports true for this context.
        MixpanelApi.booleanTweak(CORE_UBIF_OFFER_AVAILABLE_KEY, AppUtils.isAffCarrier(context));
        // The default message is read from a string resource in a different R class from the one
        // imported above.
        MixpanelApi.stringTweak(ATT_PA4_CARD_MESSAGE_KEY, context.getResources().getString(com.renratro.android.mediabackup.vault.R.string.att_mfy_msg_1));
        MixpanelApi.booleanTweak(ATT_PA4_CARD_DISMISS_SHOWN_KEY, true);
        MixpanelApi.booleanTweak(ENABLE_DOCUMENT_BACKUP_CAMPAIGN_KEY, false);
        MixpanelApi.booleanTweak(ENABLE_SANTA_PROMO_KEY, true);
        MixpanelApi.booleanTweak(ENABLE_FACEBOOK_LOGIN_KEY, true);
        MixpanelApi.booleanTweak(ENABLE_MOM_ONBOARDING_KEY, true);
    }

    public static boolean getBooleanTweak(String key, boolean defaultValue) {
        LOG.debug("Getting tweak value for : " + key);
        // Casts the tweak's value; a value that is not a Boolean throws ClassCastException, and a
        // null value throws NullPointerException when unboxed.
        return (Boolean) MixpanelApi.booleanTweak(key, defaultValue).get();
    }

    public static String getStringTweak(String key, String defaultValue) {
        LOG.debug("Getting tweak value for : " + key);
        // Casts the tweak's value to String, so a tweak holding another type throws
        // ClassCastException here.
        return (String) MixpanelApi.stringTweak(key, defaultValue).get();
    }


}
