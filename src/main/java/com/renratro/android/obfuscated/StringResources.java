/*
 * Holds Android string resource ids as int constants, which code passes to Context.getString;
 * ApiRequestClient does this for its URLs, API key and carrier id. The values are fixed here, so
 * they must match the ids in the app's compiled resources. If they drift, getString returns
 * another string or throws Resources.NotFoundException. They are compile-time constants, so Java
 * inlines them into callers, and changing one needs those callers recompiled. The class is final
 * and has only static fields.
 */
package com.renratro.android.obfuscated;

public final class StringResources {
    public static final int api_account_delta_url = 2131886209;
    /**
     * The POST target of reportAnalytics.
     */
    public static final int api_analytics_url = 2131886211;
    public static final int api_asurionid_refreshtoken_url = 2131886212;
    public static final int api_asurionid_sendotp_url = 2131886213;
    public static final int api_asurionid_verifyotp_url = 2131886214;
    public static final int api_authtoken_url = 2131886215;
    public static final int api_cognito_auth_refresh_url = 2131886216;
    public static final int api_cognito_authentication_url = 2131886217;
    /**
     * The POST target of fetchUniqueId.
     */
    public static final int api_get_uniqueId_url = 2131886226;
    /**
     * Sent as the ApiKey header of the pre-signup token request.
     */
    public static final int api_key = 2131886228;
    public static final int api_key_failure_events = 2131886229;
    public static final int api_openid_config = 2131886231;
    public static final int api_persona_provision = 2131886233;
    /**
     * The GET target of fetchPreSignUpAuthToken.
     */
    public static final int api_pre_signup_token = 2131886234;
    public static final int api_provision_otp_validate_url = 2131886235;
    public static final int api_provision_sign_in_url = 2131886236;
    public static final int api_provision_sign_up_url = 2131886237;
    public static final int api_provision_url = 2131886238;
    public static final int api_request_verification_code_url = 2131886239;
    public static final int api_social_login_provision = 2131886241;
    public static final int app_name = 2131886248;
    public static final int app_name_cognito = 2131886249;
    public static final int application_type = 2131886254;
    /**
     * Sent as the CarrierId header next to api_key.
     */
    public static final int carrier_id = 2131886307;
    public static final int cognito_sso_key = 2131886319;
    public static final int common_google_play_services_enable_button = 2131886352;
    public static final int common_google_play_services_enable_text = 2131886353;
    public static final int common_google_play_services_enable_title = 2131886354;
    public static final int common_google_play_services_install_button = 2131886355;
    public static final int common_google_play_services_install_text = 2131886356;
    public static final int common_google_play_services_install_title = 2131886357;
    public static final int common_google_play_services_notification_channel_name = 2131886358;
    public static final int common_google_play_services_notification_ticker = 2131886359;
    public static final int common_google_play_services_unknown_issue = 2131886360;
    public static final int common_google_play_services_unsupported_text = 2131886361;
    public static final int common_google_play_services_update_button = 2131886362;
    public static final int common_google_play_services_update_text = 2131886363;
    public static final int common_google_play_services_update_title = 2131886364;
    public static final int common_google_play_services_updating_text = 2131886365;
    public static final int common_google_play_services_wear_update_text = 2131886366;
    public static final int common_open_on_phone = 2131886367;
    public static final int common_signin_button_text = 2131886368;
    public static final int common_signin_button_text_long = 2131886369;
    public static final int fcm_fallback_notification_channel_label = 2131886527;
    public static final int gcm_sender_id = 2131886555;
    public static final int reporting_analytics_version = 2131887130;
    public static final int status_bar_notification_info_overflow = 2131887260;
}
