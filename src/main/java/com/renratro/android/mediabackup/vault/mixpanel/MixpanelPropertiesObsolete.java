/*
 * Plain enum whose default toString is the constant's identifier, which is the key string to
 * delete. Adding a constant here makes it one more key MixpanelManager can remove, and its
 * spelling is the key itself.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

/**
 * Names of Mixpanel properties that earlier versions of the app sent and this one no longer does.
 * They were sent under the constant names themselves, without the labels MixpanelProperties uses
 * now, so toString is the plain name: "AnchorId" here, "Anchor ID" in MixpanelProperties. They are
 * listed only so that MixpanelManager can remove them from profiles and super properties.
 */
public enum MixpanelPropertiesObsolete {
	// Account ids, now sent under their labelled names
	AnchorId,
	ApplicationId,
	AssetId,
	CustomerId,
	UniversalId,

	// Install, now sent under their labelled names or not at all
	CarrierName,
	AppName,
	PackageName,

	// App standby state, no longer reported
	AndroidAppInActive,
	AndroidAppStandbyBucket
}
