package com.renratro.android.obfuscated;

/**
 * The shown preview of the editor. The editor show state keeps it weakly; an export started while
 * a preview is shown is rendered by the preview.
 */
public interface Preview {

    /**
     * Starts rendering the export from the preview's render chain.
     */
    void startExport();
}
