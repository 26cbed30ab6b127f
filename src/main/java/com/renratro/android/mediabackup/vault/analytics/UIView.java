/*
 * Lists the UI elements whose use is reported to analytics, grouped by screen area. Tracking calls
 * such as trackClick and trackLinkClick take one of these together with a UIEventScreen. That
 * pairing tells apart uses of one constant on different screens. Renaming a constant changes the
 * name that is reported.
 */
package com.renratro.android.mediabackup.vault.analytics;

/**
 * This Enum contains all UI elements (buttons, links, dialogs, messages and cards) whose use we
 * want to track
 */
public enum UIView {
    // Welcome, sign in and sign up
    /**
     * Names are used as they stand, as in UIEvent: the enum declares no label field, so name() and
     * toString() give the text that is reported. A constant names the element, not what happened
     * to it; the tracking call decides whether it was pressed or shown.
     */
    Email,
    Facebook,
    SignIn,
    SignInWithPhoneNumber,
    /**
     * Reported as a link click from the sign-in screen; the sign-up screen itself is named by
     * UIEventScreen, a separate enum.
     */
    SignUp,
    CreateAccount,
    /**
     * Shared by several screens: the email entry screen and program education both report it, each
     * with its own screen.
     */
    Continue,
    /**
     * Reported when the log-in button is pressed, before the request is sent.
     */
    Login,
    ForgotEmail,
    ForgotPassword,
    EmailSubmit,
    PhoneNumberSubmit,
    /**
     * Also the name of a UIEventScreen; the new-password screen reports this element under that
     * screen when the save button is pressed.
     */
    ResetPassword,
    /**
     * Reported as a link click from sign-in when the user opens login retrieval.
     */
    RetrieveLoginInfo,
    SingleSignOnContinue,
    ContactSupport,
    TermsOfService,
    PrivacyPolicy,
    PrivacyPolicyCarrier,

    // Verification codes
    OTPEntered,
    VerifyOTP,
    ResendCode,
    ResendCodeViaSMS,
    ResendCodeViaEmail,
    ResendOTP,
    EditEmail,
    EditMDN,

    // Sign-in and provisioning errors
    AlreadyProvisioned,
    AlreadyProvisionedSocial,
    EmailPasswordMismatch,
    PhoneNumberPasswordMismatch,
    InvalidOTP,
    OTPLockout,
    OTPBadResponseNullEmail,
    OTPBadResponseNullPhone,
    GenericError,
    ProvisioningError,
    NetworkUnavailable,

    // Permissions and settings
    OSMediaPermissionsPopup,
    MediaPermissionAllowed,
    MediaPermissionDisabled,
    NotificationPermissionEnabled,
    NotificationPermissionDenied,
    CellularBackupEnabled,
    CellularBackupDisabled,
    EnableAppLock,
    DisableAppLock,

    // Gallery, viewer and backup
    BackupProgressIndicatorButton,
    DeviceDelete,
    CloudTrash,
    DeviceAndCloudTrash,
    ItemsNotBackedUpDelete,
    DownloadStorageError,
    Share,
    Save,
    Dismiss,
    FullCloudBackupDocumentsDialog,
    FullCloudBackupDocumentsAdd,
    CameraShortcut,
    CameraShortcutCreated,
    CameraShortcutCancelled,

    // Albums
    AddFilesToAlbum,
    AddAlbumName,
    RenameAlbum,
    AlbumCreationCancelled,
    AlbumRenameCancelled,
    DeleteAlbum,
    AlbumDeleteCancelled,

    // Explore, search and people
    Explore,
    SearchResult,
    SearchSuggestionTag,
    SearchedPerson,
    SearchedPlace,
    NoSearchResultsFound,
    PhotosViewAll,
    PlacesViewAll,
    ActivateFamilyAndFriends,
    EmptyFamilyAndFriends,
    ViewAllFamilyAndFriends,
    AddNameTitleBar,
    AddNameMenu,
    ChangeNameMenu,
    EditName,
    SelectPhotos,
    ReviewPhotos,
    RemoveTag,
    Done,
    MaybeLater,
    BackButton,

    // Free up space and optimize storage
    FreeUpSpaceCard,
    OptimizeStorageDelete,
    OptimizeStorageKeep,
    OptimizeStorageKeepAll,
    ThumbsUp,
    ThumbsDown,

    // Throwback and share links
    LinkGenerationFailed,
    VideoGenerationFailed,

    // Account
    ExpertChat,
    HomePlusUpsell,
    ProgramBenefits,
    GiveFeedback,
    ShareApp,
    ShareAppButton,
    CopyShareLink,
    ConfirmRedeemOffer,

    // Notifications: what happened to a push or app notification
    Received,
    Displayed,
    Opened,
    Cleared,
    ActionClick,
    ActionInitiated
}
