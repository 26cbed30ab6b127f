package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.ImgLyContext;
import com.renratro.android.obfuscated.SettingsList;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Activity class for all IMG.LY activities. It provides some useful stuff like a shared {@link
 * StateHandler}
 */
public class ImgLyActivity extends Activity implements ImgLyContext {

  /**
   * Cache size in MB
   */
  public static int cacheSizeMb = 12;

  /**
   * Receives the result of an activity started through startActivityWithCallback.
   */
  public interface ResultCallback {
    void onResult(int resultCode, Intent data);
  }

  public int requestCounter = 0;
  public HashMap<Integer, ResultCallback> resultCallbacks = new HashMap<>();
  public LayoutInflater layoutInflater;
  public ThemedContext themedContext;
  public ImgLyIntent imgLyIntent = null;
  public StateHandler stateHandler = null;

  public String broadcastName = null;
  public String broadcastPermission = null;

  public EditorPreview editorPreview;

  /**
   * This is a fair lock, so waiting threads acquire it in arrival order during state handler
   * creation.
   */
  public Lock stateLock = new ReentrantLock(true);

  public static int nextRequestCode(ImgLyActivity activity) {
    // Returns the current value and then increments it, so the first code is 0. Each call yields a
    // distinct code until int overflow.
    return activity.requestCounter++;
  }

  public static HashMap<Integer, ResultCallback> getResultCallbacks(ImgLyActivity activity) {
    return activity.resultCallbacks;
  }

  public static LayoutInflater getActivityInflater(ImgLyActivity activity) {
    return activity.layoutInflater;
  }

  /**
   * Theme wrapper that forwards the {@link ImgLyContext} calls to the activity.
   */
  public class ThemedContext extends ContextThemeWrapper implements ImgLyContext {
    public ThemedContext(Context baseContext, int themeResId) {
      super(baseContext, themeResId);
    }

    @Override
    public LayoutInflater getInflater() {
      return getActivityInflater(ImgLyActivity.this);
    }

    @Override
    public LayoutInflater getThemedInflater(int themeResId) {
      return ImgLyActivity.this.getThemedInflater(themeResId);
    }

    @Override
    public AssetConfig getConfig() {
      return ImgLyActivity.this.getConfig();
    }

    @Override
    public StateHandler getStateHandler() {
      return ImgLyActivity.this.getStateHandler();
    }

    @Override
    public ThemedContext getThemedContext(int theme) {
      return ImgLyActivity.this.getThemedContext(theme);
    }

  }

  /**
   * Install HTTP cache
   */
  public void installHttpCache() {
    //  Http Cache installation
    try {
      File httpCacheDir =
          AppContextHolder.getAppContext().getExternalCacheDir();

      // This falls back to internal cache when external storage is absent or the directory does
      // not exist.
      if (httpCacheDir == null || !httpCacheDir.exists()) {
        httpCacheDir = AppContextHolder.getAppContext().getCacheDir();
      }

      // The cache size is given in bytes. For example, 12 MB is 12 * 1024 * 1024 = 12582912. An
      // int overflows once cacheSizeMb exceeds 2047.
      HttpResponseCache.install(new File(httpCacheDir, "http"), cacheSizeMb * 1024 * 1024);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Init the state handler with all needed settings
   *
   * @return true if settings where init
   */
  public boolean initStateHandler() {
    // Returns true only for the call that actually created the handler. Concurrent callers wait on
    // stateLock and then see it already set.
    boolean saveInitDone = false;
    stateLock.lock();
    try {
      if (stateHandler == null) {
        IMGLYProduct product = getProduct();
        // getSettings throws when the intent has no settings, so creating the handler fails for
        // bare intents.
        SettingsList settingsList = getImgLyIntent().getSettings();

        if (product == null) {
          stateHandler = new StateHandler(this, settingsList);
        } else {
          stateHandler = new StateHandler(this, product, settingsList);
        }
        saveInitDone = true;
      }
    } finally {
      stateLock.unlock();
    }
    return saveInitDone;
  }

  @Override
  public LayoutInflater getInflater() {
    return layoutInflater;
  }

  /**
   * Return a layout inflater that inflates {@link View}s using Context. If the given context is a
   * Context that implements {@link ImgLyContext} it return the layout inflater for that context
   *
   * @param context the context to use
   * @return A {@link LayoutInflater} to inflate {@link View} for the current context
   */
  public static LayoutInflater getInflater(Context context) {
    // Static helpers accept any Context but require it to implement ImgLyContext, and throw
    // otherwise.
    if (!(context instanceof ImgLyContext)) {
      throw new IllegalArgumentException("Context needs to be an ImgLyContext");
    }
    return ((ImgLyContext) context).getInflater();
  }

  /**
   * Return a facadable layout inflater that inflates {@link View}s using ContextThemeWrapper with
   * the theme you want to use. If you pass 0 as a theme it will use the default theme for the
   * current context
   *
   * @param themeId Theme with that the {@link LayoutInflater} will be facaded
   * @return Facaded {@link LayoutInflater}
   */
  @Override
  public LayoutInflater getThemedInflater(int themeId) {
    // Theme 0 returns the shared inflater, which setTheme may have replaced.
    if (themeId == 0) {
      return layoutInflater;
    }
    return LayoutInflater.from(new ThemedContext(this, themeId));
  }

  /**
   * Return a facadable layout inflater that inflates {@link View}s using ContextThemeWrapper with
   * the theme you want to use. If you pass 0 as a theme it will use the default theme for the
   * current context. If the given context is a Context that implements {@link ImgLyContext} it
   * return the facaded {@link LayoutInflater} for that context
   *
   * @param context the context to use
   * @param themeId Theme with that the {@link LayoutInflater} will be facaded
   * @return Facaded {@link LayoutInflater}
   */
  public static LayoutInflater getThemedInflater(Context context, int themeId) {
    if (!(context instanceof ImgLyContext)) {
      throw new IllegalArgumentException("Context needs to be an ImgLyContext");
    }
    return ((ImgLyContext) context).getThemedInflater(themeId);
  }

  /**
   * Return a facadable wrapped context.
   *
   * @param themeId Theme with that the {@link Context} will be facaded
   * @return {@link Context}
   */
  @Override
  public ThemedContext getThemedContext(int themeId) {
    // Theme 0 returns the shared wrapped context. Any other theme builds a new wrapper on every
    // call.
    if (themeId == 0) {
      return themedContext;
    }
    return new ThemedContext(this, themeId);

  }

  /**
   * Return the default wrapped context of the given context.
   *
   * @param context the context to use
   * @return {@link Context}
   */
  public static ThemedContext getThemedContext(Context context) {
    if (!(context instanceof ImgLyContext)) {
      throw new IllegalArgumentException("Context needs to be an ImgLyContext");
    }
    return (ThemedContext) ((ImgLyContext) context).getThemedContext(0);
  }

  /**
   * Return the initial startup Intent that was used to start this Activity.
   *
   * @return A regular android intent
   */
  @Override
  @Deprecated
  public Intent getIntent() {
    return super.getIntent();
  }

  /**
   * Return the initial startup ImgLyIntent that was used to start this Activity.
   *
   * @return A real ImgLyIntent
   */
  public ImgLyIntent getImgLyIntent() {
    // The wrapper is created lazily and cached, so later reads of the intent extras use the same
    // instance.
    if (imgLyIntent != null) {
      return imgLyIntent;
    }
    //noinspection deprecation
    return imgLyIntent = ImgLyIntent.fromIntent(super.getIntent(), getClass());
  }

  /**
   * @return the {@link StateHandler} of this editor
   */
  @Override
  public StateHandler getStateHandler() {
    // The state handler is created lazily, so getStateHandler may be called before onCreate's
    // explicit init.
    if (stateHandler == null) {
      initStateHandler();
    }

    return stateHandler;
  }

  @Override
  public AssetConfig getConfig() {
    return  getStateHandler().getStateModel(AssetConfig.class);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The callback is removed so each request code fires at most once. Unknown codes are only
    // logged.
    ResultCallback callback = getResultCallbacks(this).remove(requestCode);
    if (callback == null) {
      Log.e("IMGLY", "OnActivityResult callback is null");
    } else {
      callback.onResult(resultCode, data);
    }
  }

  @Override
  @CallSuper
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    installHttpCache();

    layoutInflater = LayoutInflater.from(this);
    AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);

    // Theme 0 leaves the base theme in place until setTheme replaces this context.
    themedContext = new ThemedContext(this, 0);

    broadcastName = getImgLyIntent().getBroadcastName();
    broadcastPermission = getImgLyIntent().getBroadcastPermission();
  }

  @Override
  public void onDestroy() {
    // Teardown runs only when the activity is finishing, not during configuration-change
    // recreation.
    if (isFinishing()) {
      EditorPreview editorPreview = getEditorPreview();
      if (editorPreview != null) {
        editorPreview.resetState();
      }

      /*
       * Flush Cache if activity are closed
       */
      flushHttpCache();

      ThreadUtils.saveReleaseGlRender();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    EditorPreview editorPreview = getEditorPreview();
    if (editorPreview != null) {
      editorPreview.pauseAnimation();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    EditorPreview editorPreview = getEditorPreview();
    if (editorPreview != null) {
      editorPreview.resumeAnimation();
    }

    ThreadUtils.acquireGlRender();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The GL render is acquired in onResume and released here and again in onDestroy when
    // finishing.
    ThreadUtils.saveReleaseGlRender();
  }

  @AnyThread
  public void startActivityWithCallback(final Intent intent, final ResultCallback callback) {
    // Code allocation and the map insert always happen on the main thread, so requestCounter and
    // the map are not touched concurrently from this path.
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        int counter = nextRequestCode(ImgLyActivity.this);
        getResultCallbacks(ImgLyActivity.this).put(counter, callback);
        startActivityForResult(intent, counter);
      }
    });
  }

  @Override
  public void setTheme(final int theme) {
    super.setTheme(theme);
    // The inflater and the themed context are rebuilt so views inflated afterwards use the new
    // theme.
    layoutInflater = LayoutInflater.from(new ThemedContext(this, theme));
    AsyncLayoutInflater asyncLayoutInflater =
        new AsyncLayoutInflater(new ThemedContext(this, theme));
    themedContext = new ThemedContext(this, theme);
    ImageSource.setTheme(theme);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Manually flush the Http cache.
   */
  public void flushHttpCache() {
    HttpResponseCache cache = HttpResponseCache.getInstalled();
    if (cache != null) {
      cache.flush();
    }
  }

  /**
   * This function is for optional overriding. By default, it returns null.
   *
   * @return the {@link IMGLYProduct} you want to use.
   */
  public IMGLYProduct getProduct() {
    return null;
  }


  /**
   * Returns the the {@link EditorPreview} View that is in the Editor
   *
   * @return the {@link EditorPreview} or null
   */
  public EditorPreview getEditorPreview() {
    // The first found preview is cached. If it is removed from the hierarchy, the stale reference
    // is still returned.
    if (editorPreview == null) {
      editorPreview = findEditorPreview((ViewGroup) getWindow().getDecorView().getRootView());
    }
    return editorPreview;
  }

  public EditorPreview findEditorPreview(ViewGroup viewGroup) {
    // This is a depth-first search that returns the first EditorPreview in child order, or null if
    // there is none.
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View childAt = viewGroup.getChildAt(i);
      if (childAt instanceof EditorPreview) {
        return (EditorPreview) childAt;
      } else if (childAt instanceof ViewGroup) {
        EditorPreview textureView = findEditorPreview((ViewGroup) childAt);
        if (textureView != null) {
          return textureView;
        }
      }
    }
    return null;
  }
}
