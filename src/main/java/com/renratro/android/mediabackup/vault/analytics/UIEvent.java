package com.renratro.android.mediabackup.vault.analytics;

/**
 * This Enum contains all possible UI Events that we want to track
 */
public enum UIEvent {
    /**
     * Names are used as they stand; the enum declares no label field, so name() is the only text
     * form.
     */
    Navigation,
    ScreenShown,
    ActionPerformed,
    ButtonPressed,
    LinkClicked,
    DialogShown,
    MessageShown,
    SharedVia,
    AppLaunched,
    AppBackgrounded,
    TalkBack,
    LargeFont,
    DownloadFail,
    Notification,
    AppUpdated,
    CardShown,
    CardPressed,
    StoreIdVerificationSuccess,
    StoreIdVerificationFailure
}
