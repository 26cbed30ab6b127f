package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

public final class AssetConfigRegistrar {
    /**
     * Registers the defaults when constructed, so each construction adds AssetKey.DEFAULTS again.
     */
    public AssetConfigRegistrar(EditorSettings settingsModel) {
        // Registers the default AssetKey entries with the editor's asset configuration.
        settingsModel.getStateModel(AssetConfig.class).getAssetList(AssetKey.class).addAssets(AssetKey.DEFAULTS);
    }
}
