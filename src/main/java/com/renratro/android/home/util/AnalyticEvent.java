/*
 * Event names grouped by flow; each constant has no fields or behaviour, so only its name
 * identifies the event.
 */
package com.renratro.android.home.util;

/**
 * Names of the non-UI analytics events: sign-in, backup, save, trash and API results. The name is
 * sent as the event type, so renaming a constant changes what reports receive.
 */
public enum AnalyticEvent
{
    // Sign in and provisioning
    SuccessLogin,
    FailLogin,
    SuccessOTP,
    FailOTP,
    OTPCodeRequested,
    OTPCodeValidate,
    SocialAccountSuccess,
    SocialAccountCancel,
    SocialAccountFail,

    // Backup
    FilesToBeUploaded,
    FilesSkipped,
    SuccessFileUpload,
    FileUploadPaused,
    SuccessBackup,
    FailBackup,

    // Saving files to the device and trashing them in the cloud
    SuccessSave,
    FailSave,
    SuccessTrash,
    FailTrash,

    /**
     * One call to a server API, with the keys of ApiEvent.Keys.
     */
    ApiResponse
}
