/*
 * Names the screens that analytics events are tagged with, each holding the string reported for
 * it. toString returns that string rather than the constant name. WelcomeActivity passes Welcome
 * with the views and clicks it tracks, and Gallery for the privacy dialog it shows. Its static
 * block touches RenratroAccountError, so this enum loads when that activity class does.
 */
package com.renratro.android.mediabackup.vault.analytics;

/**
 * This Enum contains all possible UI Screens that we want to track
 */
public enum UIEventScreen {
    Welcome("Welcome"),
    EnterEmail("EnterEmail"),
    EnterMDN("EnterMDN"),
    SignIn("SignIn"),
    SignInWithPhoneNumber("SignInWithPhoneNumber"),
    SignUp("SignUp"),
    AppUnlock("AppUnlock"),
    Gallery("Gallery"),
    FullView("FullView"),
    MediaPermission("MediaPermission"),
    Account("Account"),
    AccountInfo("AccountInfo"),
    About("About"),
    ProductTerms("ProductTerms"),
    PermissionDenied("PermissionDenied"),
    GiveFeedback("GiveFeedback"),
    FeedbackProvided("FeedbackProvided"),
    FreeUpSpace("FreeUpSpace"),
    FreeUpSpaceComplete("FreeUpSpaceComplete"),
    FreeUpSpaceInProgress("FreeUpSpaceInProgress"),
    ShareApp("ShareApp"),
    EnableCellularBackup("EnableCellularBackup"),
    OnBoardingOTP("OnBoardingOTP"),
    RetrieveLoginInfo("RetrieveLoginInfo"),
    RetrieveLoginInfoOTP("RetrieveLoginInfoOTP"),
    LoginInfoRetrieved("LoginInfoRetrieved"),
    ResetPassword("ResetPassword"),
    SingleSignOnEnabled("SingleSignOnEnabled"),
    ExploreCategory("ExploreCategory"),
    ExploreType("ExploreType"),
    ExploreSubCategory("ExploreSubCategory"),
    EditView("EditView"),
    OptimizeStorageNoFilesUploaded("OptimizeStorageNoFilesUploaded"),
    OptimizeStorage("OptimizeStorage"),
    OptimizeStorageDeleteComplete("OptimizeStorageDeleteComplete"),
    OptimizeStorageNothingToDelete("OptimizeStorageNothingToDelete"),
    OptimizeStorageCategory("OptimizeStorageCategory"),
    OptimizeStorageNoChangesFound("OptimizeStorageNoChangesFound"),
    OptimizeStorageEverythingDeleted("OptimizeStorageEverythingDeleted"),
    CellularBackup("CellularBackup"),
    ExploreNoDeviceTagsAvailable("ExploreNoDeviceTagsAvailable"),
    ExploreNoServerTagsAvailable("ExploreNoServerTagsAvailable"),
    ExploreNoCategoriesAvailable("ExploreNoCategoriesAvailable"),
    ExplorePlacesEducation("ExplorePlacesEducation"),
    ExploreHolidaysEducation("ExploreHolidaysEducation"),
    ExploreSelfieEducation("ExploreSelfieEducation"),
    ExploreVideoEducation("ExploreVideoEducation"),
    ForgotPassword("ForgotPassword"),
    OTPEntry("OTPEntry"),
    AlbumList("AlbumList"),
    AlbumDetails("AlbumDetails"),
    AddFilesToAlbum("AddFilesToAlbum"),
    RemoveFilesFromAlbum("RemoveFilesFromAlbum"),
    StoreIdVerificationScreen("StoreIdVerificationScreen"),
    OfferWebView("OfferWebView"),
    Throwback("Throwback"),
    /**
     * The only constant whose string differs from its name: PromoFullViewPromoFullView reports
     * "PromoFullView".
     */
    PromoFullViewPromoFullView("PromoFullView"),
    PhotoSelection("PhotoSelection"),
    StyleTransfer("StyleTransfer"),
    RenratroAccountError("RenratroAccountError"),
    RenratroAccount("RenratroAccount"),
    PersonLandingPage("PersonLandingPage"),
    FamilyAndFriends("FamilyAndFriends"),
    PrivacyPolicyUpdate("PrivacyPolicyUpdate"),
    BackupCompleteDialog("BackupCompleteDialog"),
    Photobook("Photobook"),
    SearchResults("SearchResults"),
    VerifyEmail("VerifyEmail"),
    VerifyMDN("VerifyMDN"),
    ExistingUserEnterEmail("ExistingUserEnterEmail"),
    /**
     * The semicolon ends the constant list; a new screen goes before it with its own reported
     * string.
     */
    PostProvisioningPermission("PostProvisioningPermission");

    /**
     * Reported screen name, set once by the constructor and returned by toString.
     */
    public final String mEventScreen;

    private UIEventScreen(String screen) {
        this.mEventScreen = screen;
    }

    @Override
    public String toString() {
        return this.mEventScreen;
    }
}
