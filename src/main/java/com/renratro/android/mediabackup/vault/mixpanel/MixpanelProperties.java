/*
 * Fixed list of property names, each constant carrying the label string sent as the key. toString
 * returns that label, so passing a constant where a String key is built, as in concatenation or
 * String.valueOf, yields the label rather than the enum name. The constants are grouped by what
 * they describe, and MixpanelPropertiesObsolete lists earlier keys so they can be removed.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

/**
 * Names of the Mixpanel super and people properties. The label, not the constant name, is what
 * Mixpanel stores, so a label must not change once it has been sent.
 */
public enum MixpanelProperties {
	// Install and device
	UniqueId("Unique ID"),
	AppName("App Name"),
	PackageName("Package Name"),
	CarrierId("Carrier ID"),
	FormFactor("Form Factor"),
	SimCompatible("SIM Compatible"),
	DarkModeEnabled("Dark Mode Enabled"),
	BadgeCounterSupported("Badge Counter Supported"),
	IsBackgroundRestricted("Is Background Restricted"),
	IsBatteryOptimizationEnabled("Is Battery Optimization Enabled"),
	IsSupportAppInstalled("Is Support App Installed"),
	PasswordsAppInstalled("Passwords App Installed"),

	// Account
	AccountId("Account ID"),
	DeviceId("Device ID"),
	ExternalReferenceId("External Reference ID"),
	/**
	 * AnchorId, AssetId, CustomerId, UniversalId and ApplicationId also exist in
	 * MixpanelPropertiesObsolete with different labels, so code that uses both enums must qualify
	 * these names.
	 */
	AnchorId("Anchor ID"),
	CustomerId("Customer ID"),
	AssetId("Asset ID"),
	UniversalId("Universal ID"),
	ApplicationId("Application ID"),
	SubscriptionType("Subscription Type"),
	LoginType("Login Type"),

	// Settings and permissions
	IsCellularBackupEnabled("Is Cellular Backup Enabled"),
	IsMediaPermissionEnabled("Is Media Permission Enabled"),
	IsNotificationPermissionEnabled("Is Notification Permission Enabled"),

	// Activity
	LastAppLaunch("Last App Launch"),
	LastBackupComplete("Last Backup Complete"),
	LastFileUploadComplete("Last File Upload Complete"),
	LastImageViewedFileId("Last Image Viewed File ID"),
	LastVideoViewedFileId("Last Video Viewed File ID"),
	ProfileUpdated("Profile Updated"),
	TotalAlbumCount("Total Album Count"),

	// Files on the device
	/**
	 * Sizes carry "(GB)" in their label: MixpanelManager.formatSizes converts a value from bytes to
	 * gigabytes exactly when its key contains that text, and sends other values as counts.
	 */
	TotalPhotosOnDevice("Total Photos On Device"),
	TotalVideosOnDevice("Total Videos On Device"),
	TotalFilesOnDevice("Total Files On Device"),
	TotalPhotoSizeOnDeviceInGB("Total Photo Size On Device (GB)"),
	TotalVideoSizeOnDeviceInGB("Total Video Size On Device (GB)"),
	TotalFileSizeOnDeviceInGB("Total File Size On Device (GB)"),

	// Files in the cloud
	TotalPhotosUploaded("Total Photos Uploaded"),
	TotalVideosUploaded("Total Videos Uploaded"),
	TotalFilesUploaded("Total Files Uploaded"),
	TotalPhotosSizeUploadedInGB("Total Photos Size Uploaded (GB)"),
	TotalVideosSizeUploadedInGB("Total Videos Size Uploaded (GB)"),
	TotalFilesSizeUploadedInGB("Total Files Size Uploaded (GB)"),

	// Files waiting for backup
	TotalPhotosPending("Total Photos Pending"),
	TotalVideosPending("Total Videos Pending"),
	TotalFilesPending("Total Files Pending"),
	TotalPhotosSizePendingInGB("Total Photos Size Pending (GB)"),
	TotalVideosSizePendingInGB("Total Videos Size Pending (GB)"),
	TotalFilesSizePendingInGB("Total Files Size Pending (GB)"),

	// Files backup skips
	TotalPhotosSkipped("Total Photos Skipped"),
	TotalVideosSkipped("Total Videos Skipped"),
	TotalFilesSkipped("Total Files Skipped"),
	TotalPhotosSizeSkippedInGB("Total Photos Size Skipped (GB)"),
	TotalVideosSizeSkippedInGB("Total Videos Size Skipped (GB)"),
	TotalFilesSizeSkippedInGB("Total Files Size Skipped (GB)"),

	// Device storage
	TotalDeviceStorageAvailableInGB("Total Device Storage Available (GB)"),
	/**
	 * All three storage labels carry "(GB)", so each of these values is converted to gigabytes.
	 */
	TotalDeviceStorageUsedInGB("Total Device Storage Used (GB)"),
	TotalDeviceStorageRemainingInGB("Total Device Storage Remaining (GB)");

	/**
	 * Property name sent to Mixpanel; toString returns it.
	 */
	public final String mName;

	/**
	 * Each label is set once per constant. Enum constructors are implicitly private, so no other
	 * labels can be created at run time.
	 */
	MixpanelProperties(String name) {
		this.mName = name;
	}

	/**
	 * Returning the label rather than name() is what lets a constant serve directly as a property
	 * key. name() still gives the identifier, for example "TotalAlbumCount" against "Total Album
	 * Count".
	 */
	@Override
	public String toString() {
		return this.mName;
	}
}
