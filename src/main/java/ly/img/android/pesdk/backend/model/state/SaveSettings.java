package ly.img.android.pesdk.backend.model.state;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.AppContextProvider;
import com.renratro.android.obfuscated.ClassArrayLoader;
import com.renratro.android.obfuscated.DefaultExtraState;
import com.renratro.android.obfuscated.ExportDoneTask;
import com.renratro.android.obfuscated.ExtraState;
import com.renratro.android.obfuscated.GlContextRunner;
import com.renratro.android.obfuscated.PropertyDelegates;
import com.renratro.android.obfuscated.Preview;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.Renderer;
import com.renratro.android.obfuscated.SettingsList;
import com.renratro.android.obfuscated.StorageDirectories;

import java.io.File;

import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This config can be used to adjust the export process.
 * <p> Set the Export Path or update the current one
 * <p> Select if a jpg, png or mp4 should be generated
 */
public class SaveSettings extends ImglySettings {
    /**
     * Rebuilds the settings from a parcel in the same field order that writeToParcel writes them.
     */
    public static final Parcelable.Creator<SaveSettings> CREATOR = new Parcelable.Creator<SaveSettings>() {
        @Override
        public SaveSettings createFromParcel(Parcel in) {
            return new SaveSettings(in);
        }

        @Override
        public SaveSettings[] newArray(int size) {
            return new SaveSettings[size];
        }
    };

    /**
     * When outputPath is null it is built from outputDirectory and outputFileName; setting either
     * of them clears outputPath.
     */
    public String outputDirectory = null;
    public String outputFileName = null;
    public String outputPath = null;
    public ExtraState extraState;
    /**
     * A helper flag that is set while an export is running.
     */
    public volatile Boolean exporting = false;
    /**
     * Export quality, passed through unchanged; the shown code puts no range on it.
     */
    public int quality = 80;
    // 0 = guess by source, 1 = jpg, 2 = png, 3 = mp4
    public int exportType = 1;
    /**
     * Stores the type found by resolveExportType so that later calls return the same type; 0 means
     * it has not been resolved yet.
     */
    public int cachedExportType = 0;
    public SavePolicy savePolicy = SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT;
    public boolean keepSource = false;
    public ExportCallback exportCallback = null;

    /**
     * This enum helps you to get the right output at the end of a photo editing process.
     */
    public enum SavePolicy {
        /**
         * RETURN_ALWAYS_ONLY_OUTPUT
         * <p/>
         * This save policy always returns a exported output.
         */
        RETURN_ALWAYS_ONLY_OUTPUT,

        /**
         * RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY
         * <p/>
         * This save policy always returns only modified output.
         * When there is a modification a new file will be created and returned
         * <p> If no modification was detected the source will be returned back
         */
        RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY,

        /**
         * KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
         * <p/>
         * This save policy will always create a new output file with the changes of the editor.
         */
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT,

        /**
         * KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY
         * <p/>
         * This save policy will only save a new file when modification are detected.
         */
        KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY,

        /**
         * RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST
         * <p/>
         * This save policy does not render anything.
         */
        RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST
    }

    /**
     * A null parcel gives fresh defaults with a DefaultExtraState. Otherwise the reads must match
     * the write order in writeToParcel exactly. cachedExportType and exportCallback are not in the
     * parcel.
     */
    public SaveSettings(Parcel in) {
        super(in);

        if (in == null) {
            extraState = new DefaultExtraState();

        } else {
            this.quality = in.readInt();
            int policyIndex = in.readInt();
            // -1 stands for a null policy. An index is taken from the enum order, so reordering
            // SavePolicy breaks parcels that were already written.
            this.savePolicy = policyIndex == -1 ? null : SavePolicy.values()[policyIndex];
            this.exportType = in.readInt();
            this.outputDirectory = in.readString();
            this.outputFileName = in.readString();
            this.outputPath = in.readString();
            this.extraState = in.readParcelable(ExtraState.class.getClassLoader());
            this.keepSource = in.readByte() != 0;
        }
    }

    public SaveSettings() {
        this(null);
    }

    public static ExportCallback getExportCallback(SaveSettings settings) {
        return settings.exportCallback;
    }

    /**
     * Returns true if any render-affecting state changed. With withoutTrim set, trim changes alone
     * do not count.
     */
    public boolean hasRenderChanges(boolean withoutTrim) {
        boolean foundChanges = hasStateChanges("ly.img.android.pesdk.backend.model.state.TransformSettings");
        foundChanges |= hasStateChanges("ly.img.android.pesdk.backend.model.state.FilterSettings");
        foundChanges |= hasStateChanges("ly.img.android.pesdk.backend.model.state.FocusSettings");
        foundChanges |= hasStateChanges("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings");
        if (!withoutTrim) {
            foundChanges |= hasStateChanges("ly.img.android.pesdk.backend.model.state.TrimSettings");
        }
        foundChanges |= hasModelChanges(LayerListSettings.class);
        return foundChanges;
    }

    /**
     * Swaps the extension of outputPath for the one that matches the export type. The path
     * argument is not read. Example: "/a/b/img_17" with jpg gives "/a/b/img_17.jpg", and
     * "/a/b/x.png" with jpg gives "/a/b/x.jpg".
     */
    public final String buildOutputPath(String path) {
        String format = null;
        switch (resolveExportType()) {
            case 1:
                format = "jpg";
                break;
            case 2:
                format = "png";
                break;
            case 3:
                format = "mp4";
                break;
            default:
                // Reached only when resolveExportType returns something other than 1, 2 or 3.
                throw new RuntimeException("Can not determined auto export format");
        }

        // Needs a non-null outputPath that contains a "/". Without one, the directory substring
        // has a negative end and throws.
        String fileName = this.outputPath.substring(this.outputPath.lastIndexOf("/") + 1);
        File directory = new File(this.outputPath.substring(0, this.outputPath.length() - fileName.length() - 1));

        int pointIndex = fileName.lastIndexOf(".");

        // A dot more than four characters before the end is treated as part of the name, not an
        // extension. Example: "a.b.tar12" keeps its full name.
        if (fileName.length() - pointIndex > 5) {
            pointIndex = -1;
        }

        // A dot at index 0, as in ".hidden", is kept as part of the name.
        fileName = pointIndex >= 1 ? fileName.substring(0, pointIndex) : fileName;

        return directory.getAbsolutePath() + "/" + fileName + "." + format;
    }

    /**
     * Clears outputPath so that the next resolveOutputPath builds the path from the new name.
     */
    public SaveSettings setOutputFileName(String fileName) {
        outputPath = null;
        this.outputFileName = fileName;
        dispatchEvent("EditorSaveSettings.OUTPUT_PATH");

        return this;
    }

    /**
     * MUST NOT BE CALLED ON UI THREAD.
     * <p> Returns the resolved export type: 1 for jpg, 2 for png, 3 for mp4.
     * <p> Video sources always resolve to mp4. Otherwise the cached type or the set export type is returned;
     * if both are 0, the type is guessed from the format of the image source.
     *
     * @return returns the resolved export type
     */
    @WorkerThread
    public int resolveExportType() {
        // A cached non-zero type is returned at once unless the source is a video.
        int exportType = this.cachedExportType;

        LoadState.SourceType type = getStateModel(LoadState.class).n();
        if (type == LoadState.SourceType.VIDEO) {
            exportType = 3;
        }

        // When the set type is 0 (guess), the type comes from the source: video and non-image
        // sources give mp4, PNG and GIF give png, and everything else, including a missing image
        // source, gives jpg.
        if (exportType == 0) {
            if (this.exportType != 0) {
                return this.exportType;
            }
            LoadState loadState = getStateModel(LoadState.class);

            exportType = 3;
            if (loadState.n() == LoadState.SourceType.IMAGE) {
                ImageSource source = loadState.j();
                ImageFileFormat imageFormat = source == null ? ImageFileFormat.UNSUPPORTED : source.getImageFormat();

                switch (imageFormat) {
                    case PNG:
                    case GIF:
                        exportType = 2;
                        break;
                    default:
                        exportType = 1;
                }
            }
        } else {
            // This assignment is overwritten by the line after the if/else, which caches the value
            // being returned.
            this.cachedExportType = this.exportType;
        }

        cachedExportType = exportType;
        return exportType;
    }

    /**
     * Fixes outputPath on the first call, using a millisecond timestamp suffix, so repeated calls
     * within one export give the same file. It creates the target directory and returns the path
     * with its extension.
     */
    public String resolveOutputPath() {
        if (this.outputPath == null) {
            // Frozen settings cannot build a path on their own, so outputPath must already have
            // been set.
            if (isFrozen()) {
                throw new RuntimeException(
                        "Frozen settings has no output file path." +
                                " Please contact the PhotoEditorSDK Support.");
            }

            String directoryPath = outputDirectory;
            if (directoryPath == null) {
                // Without an explicit directory, the default public storage directory is used.
                directoryPath = StorageDirectories.DEFAULT.path;
                directoryPath = Environment.getExternalStoragePublicDirectory(directoryPath).getAbsolutePath();
            }
            String fileName = outputFileName;
            if (fileName == null) {
                fileName = "img_";
            }

            File dir = new File(directoryPath);
            if (!dir.exists()) {
                // The result of mkdirs is ignored. If creating the directory fails, the later
                // write fails instead.
                dir.mkdirs();
            }

            outputPath = dir.getAbsolutePath() + "/" + fileName + System.currentTimeMillis();
        } else {
            String fileName = this.outputPath.substring(this.outputPath.lastIndexOf("/") + 1);
            File dir = new File(this.outputPath.substring(0, this.outputPath.length() - fileName.length() - 1));

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return buildOutputPath(this.outputPath);
    }

    public ExtraState getExtraState() {
        return extraState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(quality);
        // Stores the ordinal with -1 for null, matching the parcel constructor. A null policy
        // still makes shouldExport and getSavePolicy throw.
        dest.writeInt(savePolicy == null ? -1 : savePolicy.ordinal());
        dest.writeInt(exportType);
        dest.writeString(outputDirectory);
        dest.writeString(outputFileName);
        dest.writeString(outputPath);
        dest.writeParcelable(extraState, flags);
        dest.writeByte((byte) (keepSource ? 1 : 0));
    }

    /**
     * Returns true if the settings wants to export.
     * <p> The resulting value depends on the settings {@link #savePolicy}. Some of them always export, others
     * only export when render changes were detected
     *
     * @return returns shouldExport true or false
     * @see #savePolicy
     * @see SavePolicy
     */
    public boolean shouldExport() {
        // A null savePolicy throws a NullPointerException here.
        switch (savePolicy) {
            case RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST:
                return false;
            case KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT:
            case RETURN_ALWAYS_ONLY_OUTPUT:
                return true;
            case KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY:
            case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
                return hasRenderChanges(false);
            default:
                throw new RuntimeException("Unsupported save policy");
        }
    }

    public boolean isExporting() {
        return exporting;
    }

    /**
     * Marks the export as done and informs the export callback, if one is set.
     */
    public void notifyExportDone() {
        // The callback runs on the main thread, while the export-done flag and event are set on
        // the calling thread before it may run.
        if (exportCallback != null) {
            Uri sourceUri = getStateModel(LoadSettings.class).getSource();
            Uri resultUri = Uri.fromFile(new File(resolveOutputPath()));
            StateHandler stateHandler = getStateHandler();
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    getExportCallback(SaveSettings.this).onExportDone(stateHandler, sourceUri, resultUri);
                }
            });
        }
        exporting = false;
        dispatchEvent("EditorSaveSettings.EXPORT_DONE");
    }

    @Override
    public boolean shouldSkipRender() {
        return false;
    }

    /**
     * @return get the current export operation list
     */
    public Class<? extends PropertyDelegates>[] getExportOperations() {
        // The operator classes come from a resource array, in the order they are listed there.
        return ClassArrayLoader.loadClassesFromArray(R.array.imgly_operator_export_stack, PropertyDelegates.class);
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Returns the save policy. If the source is delete protected, the returning policies are switched
     * to the matching policies that keep the source.
     */
    public SavePolicy getSavePolicy() {
        // This also overwrites the stored policy, so the switch to a keep-source policy stays in
        // place even if protection is later removed.
        if (getStateModel(LoadSettings.class).isDeleteProtectedSource()) {
            switch (savePolicy) {
                case RETURN_ALWAYS_ONLY_OUTPUT:
                    savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;
                    break;
                case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
                    savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY;
                    break;
                default:
                    break;
            }
        }
        return savePolicy;
    }

    public SaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
        return this;
    }

    @Deprecated
    public void export(LegacyExportCallback callback) {
        export(callback, null);
    }

    public void export(ExportCallback callback) {
        export(callback, null);
    }

    public void export(LegacyExportCallback callback, @Nullable ProgressState.LegacyProgressListener progressCallback) {
        // Wraps the legacy callbacks as the current interfaces. A null progress callback stays
        // null.
        export((ExportCallback) callback::onExportDone,
                progressCallback != null
                        ? (ProgressState.ProgressListener) progressCallback::onProgressUpdate
                        : (ProgressState.ProgressListener) null);
    }

    @Deprecated
    public void export(ExportCallback callback, ProgressState.ProgressListener progressCallback) {
        export(AppContextProvider.getAppContext(), callback, progressCallback);
    }

    /**
     * Starts the export. If a preview is shown it does the export, else the export is rendered
     * in a GL context with its own renderer.
     */
    public void export(Context context, ExportCallback callback, ProgressState.ProgressListener progressCallback) {
        // The flag is set before rendering starts, because the headless loop below keeps rendering
        // until notifyExportDone clears it.
        exporting = true;
        dispatchEvent("EditorSaveSettings.EXPORT_START");
        Preview preview = getStateModel(EditorShowState.class).getPreview();
        // Resolved here, before rendering, so that the render and the callback both see the same
        // timestamped path.
        resolveOutputPath();
        if (preview != null) {
            exportCallback = callback;
            if (progressCallback != null) {
                getStateModel(ProgressState.class).setListener(progressCallback);
            }
            preview.startExport();
        } else {
            // Cleared so that notifyExportDone does not call the callback as well. The callback is
            // delivered below through ExportDoneTask instead.
            exportCallback = null;
            // Acquired before the GL work is queued; the shown code never releases it.
            ThreadUtils.acquireGlRender();
            GlContextRunner.runWithGlContext(() -> {
                StateHandler stateHandler = getStateHandler();
                if (stateHandler == null) {
                    SettingsList config = (SettingsList) getSettingsHolder();
                    // No editor is attached, so a fresh state handler is built from the config,
                    // the source is loaded, and a preview rect is set for the renderer.
                    stateHandler = new StateHandler(context, config);
                    stateHandler.getStateModel(LoadState.class).q();
                    stateHandler.getStateModel(EditorShowState.class).setSize(0, 0, 1000, 1000);
                }
                Renderer renderer = new Renderer(stateHandler, true);
                renderer.setOperations(getExportOperations());
                if (progressCallback != null) {
                    stateHandler.getStateModel(ProgressState.class).setListener(progressCallback);
                }
                stateHandler.getStateModel(ProgressState.class).startExport();
                // Render until the export operations mark the export as done
                do {
                    renderer.render(false);
                } while (exporting);
                LoadSettings loadSettings = stateHandler.getStateModel(LoadSettings.class);
                SaveSettings saveSettings = stateHandler.getStateModel(SaveSettings.class);
                Uri sourceUri = loadSettings.getSource();
                Uri resultUri = Uri.fromFile(new File(saveSettings.resolveOutputPath()));
                ThreadUtils.runOnMainThread(new ExportDoneTask(this, callback, stateHandler, sourceUri, resultUri));
            });
        }
    }

    @NonNull
    public SaveSettings setOutputDirectory(@NonNull StorageDirectories.StorageDirectory directory, @NonNull String folderName) {
        // Clears outputPath so that the next resolve builds the path inside the new directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(directory.path), folderName);
        outputPath = null;
        outputDirectory = dir.getAbsolutePath();
        dispatchEvent("EditorSaveSettings.OUTPUT_PATH");
        return this;
    }

    /**
     * Callback for export operations
     */
    @Deprecated
    public interface LegacyExportCallback {
        /**
         * Called when a export is finished.
         *
         * @param stateHandler the editor stateHandler
         * @param sourceUri    the sources uri of the exported image
         * @param resultUri    the result uri where the image/video is stored
         */
        void onExportDone(StateHandler stateHandler, Uri sourceUri, Uri resultUri);
    }

    /**
     * Callback for export operations
     */
    public interface ExportCallback {
        /**
         * called if a export is finished
         *
         * @param stateHandler the editor state handler
         * @param sourceUri  source uri
         * @param resultUri  where image is stored
         */
        void onExportDone(StateHandler stateHandler, Uri sourceUri, Uri resultUri);
    }

}
