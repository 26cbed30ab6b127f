/*
 * EditorActivity runs an editing session: it builds the state handler and the layout, sends back
 * presses to the menu state, and ends the session through a cancel path or a save path.
 * `initStateHandler` must run before `initEditor`, because `initEditor` reads the theme and the
 * menu state from the handler and sets `rootView` and `menuState`, which later methods rely on.
 * Saving runs an export callback into `saveResult`, which builds the result on a worker thread.
 * `deliverResult` and `finish` are then called on the main thread. Every outcome is an
 * `EditorSDKResult` builder handed to `deliverResult`, which either broadcasts it or sets it as
 * the activity result.
 */
package ly.img.android.pesdk.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.ConfirmCancelDialog;
import com.renratro.android.obfuscated.ConfirmDiscardDialog;
import com.renratro.android.obfuscated.ExportHelper;
import com.renratro.android.obfuscated.LayoutIds;
import com.renratro.android.obfuscated.PermissionUtils;
import com.renratro.android.obfuscated.ViewIds3;

import java.io.File;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.utils.OrientationSensor;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The activity which started most of the UI stuff
 */
public class EditorActivity extends ImgLyActivity {
  /**
   * Set in `initEditor`, so it stays null until then; the confirm dialogs are shown on it, and
   * `onBackPressed` asks it whether a cancel dialog is open.
   */
  public View rootView;

  /**
   * The menuState of the UI
   */
  public UiStateMenu menuState;

  /**
   * Sends the result as broadcast if a broadcast name is set, otherwise sets it as activity result.
   */
  public void deliverResult(EditorSDKResult.Builder result) {
    // `broadcastName` is read from the starting intent in the base `onCreate`; when it is set, the
    // activity result is never set.
    if (broadcastName != null) {
      Intent intent = result.getIntent();
      intent.setAction(broadcastName);
      sendBroadcast(intent, broadcastPermission);
    } else {
      // Only these three statuses set a result; any other status leaves the activity result
      // untouched.
      switch (result.getStatus()) {
        case CANCELED:
          setResult(RESULT_CANCELED, result.getIntent());
          break;
        case DONE_WITHOUT_EXPORT:
        case EXPORT_DONE:
          setResult(RESULT_OK, result.getIntent());
          break;
      }
    }
  }

  /**
   * Delivers a canceled result and finishes the activity
   */
  public final void finishCanceled() {
    // A canceled result still carries the product, the source URI and a dump of the current
    // settings.
    EditorSDKResult.Builder result = new EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED);

    final StateHandler stateHandler = getStateHandler();
    LoadSettings       loadSettings = stateHandler.getStateModel(LoadSettings.class);
    result.setProduct(stateHandler.getProduct());
    result.setSourceImage(loadSettings.getSource());
    result.setSettingsList(getStateHandler().createSettingsListDump());

    deliverResult(result);
    // `finish` comes after `deliverResult`, because on Android a result set after `finish` does
    // not reach the caller.
    finish();
  }

  @MainThread
  public void initEditor() {
    // The theme is applied before `setContentView` so that the layout is inflated with it; the
    // overridden `setTheme` in the base class also rebuilds the inflaters.
    setTheme(getStateHandler().getStateModel(UiConfigTheme.class).getTheme());
    setContentView(LayoutIds.imgly_activity_photo_editor);
    rootView = findViewById(ViewIds3.rootView);

    getStateHandler().registerListener((Object) this);
    // `hideMenu`, `showMenu`, `applyMainMenuConfig` and `onBackPressed` all dereference this
    // field, so they need `initEditor` to have run first.
    menuState = getStateHandler().getStateModel(UiStateMenu.class);
  }

  @MainThread
  public void hideMenu() {
    menuState.setMenuVisible(false);
  }

  @MainThread
  public void showMenu() {
    menuState.setMenuVisible(true);
  }

  /**
   * Cancels the activity and return original selected image.
   */
  @MainThread
  public void handleCancel() {
    final StateHandler stateHandler      = getStateHandler();
    LoadSettings       loadSettings      = stateHandler.getStateModel(LoadSettings.class);
    boolean            isImageFromIntent = loadSettings.isDeleteProtectedSource();

    // A delete-protected source with no changes finishes at once; otherwise the user must confirm,
    // and declining leaves the editor open.
    if (isImageFromIntent && !stateHandler.hasChanges()) {
      finishCanceled();
    } else {
      ConfirmCancelDialog dialog = new ConfirmCancelDialog(this);
      dialog.setResultListener(confirm -> {
        if (confirm) {
          finishCanceled();
        }
      });
      dialog.show(rootView);
    }

  }

  /**
   * Closes the Editor activity normal
   */
  @MainThread
  public void closeEditor() {
    finish();
  }

  /**
   * Prepare the Export process
   */
  @MainThread
  public void save() {
    final StateHandler stateHandler = getStateHandler();
    final LoadSettings loadSettings = stateHandler.getStateModel(LoadSettings.class);
    final SaveSettings saveSettings = stateHandler.getStateModel(SaveSettings.class);

    // When exporting, `ExportHelper` is called first; progress and the callback into `saveResult`
    // follow only when no broadcast name is set. Without export, the source is passed as both
    // source and result, and `reachedExport` is false.
    if (saveSettings.shouldExport()) {
      ExportHelper.export(this, stateHandler, broadcastName, broadcastPermission);

      // With a broadcast name set, this method never calls `saveResult`, so the activity does not
      // finish here.
      if (broadcastName == null) {
        // Activate Progress Layer
        final ProgressState progressState = stateHandler.getStateModel(ProgressState.class);
        progressState.startExport();

        // Starts the Export
        saveSettings.export((SaveSettings.ExportCallback)
            (state, imageSourceUri, imageDestinationUri) -> saveResult(
                imageSourceUri, imageDestinationUri, saveSettings.getSavePolicy(), true));
      }
    } else {
      Uri imageSourceUri = loadSettings.getSource();
      // Because the source URI equals the result URI, the output-only branch of `saveResult` never
      // deletes the source on this path.
      saveResult(imageSourceUri, imageSourceUri, saveSettings.getSavePolicy(), false);
    }
  }

  /**
   * Applies the initial tool to the menu
   */
  @MainThread
  public void applyMainMenuConfig() {
    final StateHandler   stateHandler   = getStateHandler();
    UiConfigMainMenu     uiConfigMainMenu = stateHandler.getStateModel(UiConfigMainMenu.class);
    // A null id means no initial tool was resolved, and the menu is left as it is.
    String menuToolId = uiConfigMainMenu.resolveInitialTool();
    if (menuToolId != null) {
      menuState.switchToolById(menuToolId);
    }
  }

  @Override
  public void onBackPressed() {
    // Back presses are swallowed while the cancel confirmation is showing.
    if (ConfirmCancelDialog.isShowing(rootView)) {
      return;
    }

    // On the main tool panel, back closes the menu state. On any other panel it cancels when the
    // panel is cancelable and otherwise accepts, so a non-cancelable panel keeps its changes.
    if (menuState.getCurrentPanel() instanceof MenuToolPanel) {
      menuState.close();
    } else {
      if (menuState.getCurrentPanel().isCancelable()) {
        menuState.cancel();
      } else {
        menuState.accept();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The handler is created here so that `initEditor` finds its state models ready.
    initStateHandler();
    initEditor();
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // Any failure here, including `NoClassDefFoundError`, is swallowed so that the remaining
      // pause steps still run.
      getStateHandler().getStateModel(SmartStickerConfig.class).stopProvider();
    } catch (NoClassDefFoundError | Exception e) {
    }
    // Pairs with the acquire in `onResume`, so low-priority background encoding is held only while
    // the activity is resumed.
    RoxSaveOperation.releaseLowPriorityBackgroundEncoding();
    OrientationSensor.getInstance().stop();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarding lets `PermissionUtils` invoke the callback registered by
    // `ImgLyIntent.requestPermissions`.
    PermissionUtils.handleRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    RoxSaveOperation.acquireLowPriorityBackgroundEncoding();
    try {
      getStateHandler().getStateModel(SmartStickerConfig.class).startProvider();
    } catch (NoClassDefFoundError | Exception e) {
    }
  }

  /**
   * Shows a discard confirmation and finishes the editor as canceled when it is confirmed
   */
  @MainThread
  public void confirmDiscard() {
    ConfirmDiscardDialog dialog = new ConfirmDiscardDialog(this);
    // Only a true answer finishes as canceled; false keeps the editor open.
    dialog.setResultListener(moveBack -> {
      if (moveBack) {
        finishCanceled();
      }
    });
    dialog.show(rootView);
  }

  /**
   * Resets the given {@link LayerListSettings} by passing null to it
   *
   * @param imageListState The {@link LayerListSettings} to reset
   */
  @MainThread
  public void clearLayerList(LayerListSettings imageListState) {
    // This method only sets the selected layer to null and changes nothing else in the settings.
    imageListState.setSelectedLayer(null);
  }

  public void saveResult(Uri sourceUri,
                         Uri resultUri,
                         SaveSettings.SavePolicy policy,
                         final boolean reachedExport) {
    // The result is assembled on a worker thread, and only the final progress update, delivery and
    // finish are posted back to the main thread.
    ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedThreadRunnable("OnResultSaving") {
      @Override
      public void run() {
        // For example, an export callback passes true and yields `EXPORT_DONE`, while the
        // no-export path passes false and yields `DONE_WITHOUT_EXPORT`; `deliverResult` maps both
        // to `RESULT_OK`.
        final EditorSDKResult.Builder result = new EditorSDKResult.Builder(
            reachedExport ? EditorSDKResult.Status.EXPORT_DONE : EditorSDKResult.Status.DONE_WITHOUT_EXPORT);

        result.setSettingsList(getStateHandler().createSettingsListDump());

        // Keep-source policies report both URIs, the render-nothing policy reports only the
        // source, and output-only policies report only the result.
        switch (policy) {
          case KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT:
          case KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY:
            result.setSourceImage(sourceUri);
            result.setResultImage(resultUri);
            break;
          case RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST:
            result.setSourceImage(sourceUri);
            break;
          case RETURN_ALWAYS_ONLY_OUTPUT:
          case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
            result.setResultImage(resultUri);

            // For output-only policies the source file is deleted, when it exists locally, is not
            // the result and is not delete-protected. sourceUri.getPath() must therefore name a file path.
            if (sourceUri != null && !sourceUri.equals(resultUri)
                && !getStateHandler().getStateModel(LoadSettings.class).isDeleteProtectedSource()) {
              final File file = new File(sourceUri.getPath());
              if (file.exists()) {
                file.delete();
              }
            }
            break;
          default:
            // An unlisted policy throws before the main-thread step is posted, so no result is
            // delivered and `finish` is not called.
            throw new RuntimeException("Unsupported save policy");
        }

        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            // This ends the progress started in `save`; it also runs on the no-export path, where
            // `startExport` was never called.
            getStateHandler().getStateModel(ProgressState.class).finishExport();

            deliverResult(result);
            finish();
          }
        });
      }
    });
  }

}
