package com.renratro.android.obfuscated

import android.content.res.AssetFileDescriptor
import android.net.Uri

/**
 * The path to get the data from an asset Uri.
 */
val Uri.assetResourcePath: String get() = AssetResources.getAssetResourcePath(this)

/**
 * Returns *true* if the Uri is an AssetResource
 */
val Uri.isAssetResource: Boolean get() = AssetResources.isAssetResource(this)

/**
 * Opens a asset file descriptor by a Uri that points to a asset resource.
 */
val Uri.assetResourceFileDescriptor: AssetFileDescriptor get() = AssetResources.getAssetResourceFileDescriptor(this)
