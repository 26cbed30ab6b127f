package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.PermissionUtils;
import com.renratro.android.obfuscated.SettingsList;

import ly.img.android.pesdk.backend.model.EditorSDKResult;

/** The ImgLyIntent wraps an {@link Intent} that starts the editor and carries its settings.
 * This is a abstract class that has a default implementation. See {@link #fromIntent ImgLyIntent.fromIntent(...)} fur further details.
 * */
public abstract class ImgLyIntent implements Parcelable {

  /**
   * Intent extra names used by the editor.
   * */
  public enum Extra  {
    /**
     * Refers to a SettingsList that holds the settings of the Editor
     */
    SETTINGS_LIST;
  }

  @Deprecated
  public static final @NonNull String EXTRA_BUNDLE_KEY = "BUNDLE";
  @Deprecated
  public static final @NonNull String EXTRA_BROADCAST_NAME_KEY = "BROADCAST_NAME";
  @Deprecated
  public static final @NonNull String EXTRA_BROADCAST_PERMISSION_KEY = "BROADCAST_PERMISSION";

  /**
   * These keys are instance fields, so subclasses can override them. getSettings and setSettings
   * always use bundleKey.
   */
  public String bundleKey = "BUNDLE";
  public String broadcastNameKey = "BROADCAST_NAME";
  public String broadcastPermissionKey = "BROADCAST_PERMISSION";

  public Intent intent;

  @Deprecated
  public ImgLyIntent(final Intent intent, Class<? extends Activity> clazz) {
    this(intent);
  }

  @Deprecated
  public ImgLyIntent(Parcel parcel) {
    // The parcel only carries the wrapped Intent. Custom keys set on a subclass are not written
    // and so are not restored.
    intent = parcel.readParcelable(Intent.class.getClassLoader());
  }

  /**
   * Creates a {@link ImgLyIntent} that wraps the given {@link Intent}.
   * @param intent The Intent that will be the basis of this {@link ImgLyIntent}
   * @param activityClass The activity class of the editor
   * @return A {@link ImgLyIntent} based on the given {@link Intent}
   */
  public static ImgLyIntent fromIntent(final Intent intent, Class activityClass) {
    return new DefaultImgLyIntent(intent, activityClass);
  }

  public ImgLyIntent(final Intent intent) {
    this.intent = intent;
  }

  public ImgLyIntent(Activity activity, Class<? extends Activity> clazz) {
    intent = new Intent(activity, clazz);
  }

  /**
   * Checks the given permissions and starts the activity through the requester. If needed it
   * asks for the permissions first and starts the activity once they are granted.
   *
   * @param requester the {@link PermissionRequester} to request the permissions
   * @param requestCode The permission request code
   * @param permissions Optional permissions you want to require
   *
   */
  public void requestPermissions(PermissionRequester requester, final int requestCode, @NonNull String[] permissions) {
    // Only permissions not yet granted are collected here. The array is then trimmed to that
    // count.
    String[] requiredPermissions = new String[permissions.length];
    int count = 0;

    for (int i = 0; i < permissions.length; i++) {
      if (!PermissionUtils.hasPermission(requester.getContext(), permissions[i])) {
        requiredPermissions[count++] = permissions[i];
      }
    }
    requiredPermissions = Arrays.copyOf(requiredPermissions, count);
    // When no permission is missing, the activity starts directly.
    if (count == 0) {
      requester.startActivityForResult(intent, requestCode);
    } else {

      PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
          requester.notifyPermissionDenied();

        }

        @Override
        public void onPermissionsGranted() {
          requester.notifyPermissionGranted();
          // The activity starts only after the grant callback. On denial it is never started.
          requester.startActivityForResult(intent, requestCode);
        }
      };

      PermissionUtils.requestPermissions(requester, requiredPermissions, permissionCallback);
    }
  }

  /**
   * Returns the Broadcast name to send back the result of the editor.
   *
   * @return Returns the Broadcast name or null if not wanted
   */
  public @Nullable String getBroadcastName() {
    return intent.getStringExtra(broadcastNameKey);
  }

  /**
   * Returns the Broadcast permissions to send back the result of the editor.
   *
   * @return Returns the Broadcast permissions or null if not needed
   */
  public @Nullable String getBroadcastPermission() {
    return intent.getStringExtra(broadcastPermissionKey);
  }

  /**
   * Returns the settings list containing all settings to configure the Editor.
   *
   * @return Returns the settings list
   */
  public SettingsList getSettings() {
    // Settings are stored as a Bundle under the enum name, with the list wrapped under bundleKey.
    Bundle bundle = intent.getBundleExtra(Extra.SETTINGS_LIST.name());
    SettingsList settingsList = unwrapFromBundle(bundle);
    if (settingsList == null) {
      throw  new RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder");
    }
    return settingsList;
  }

  /**
   * Sets the settings list, containing all settings to configure the Editor
   *
   * @param settingsList The settings list
   * @return Returns the same ImgLyIntent
   */
  public ImgLyIntent setSettings(SettingsList settingsList) {
    // Any previous settings bundle is removed before the new one is put.
    intent.removeExtra(Extra.SETTINGS_LIST.name());
    intent.putExtra(Extra.SETTINGS_LIST.name(), wrapInBundle(settingsList));
    return this;
  }

  /**
   * Helper to "unwrap" a {@link Parcelable} from a {@link Bundle}
   * @param bundle The Bundle to unwrap the object from
   * @param <T> The Type of the object
   * @return The Object or a null pointer
   */
  public  <T extends Parcelable> T unwrapFromBundle(Bundle bundle) {
    if (bundle != null) {
      return bundle.getParcelable(bundleKey);
    }
    return null;
  }

  /**
   * Helper to "wrap" a {@link Parcelable} into a {@link Bundle}
   * @param parcelable The {@link Parcelable} that will be put into the Bundle
   * @return A new {@link Bundle}
   */
  public Bundle wrapInBundle(Parcelable parcelable) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(bundleKey, parcelable);
    return bundle;
  }

  /**
   * @see Parcelable
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * @see Parcelable
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(intent, flags);
  }

  /**
   * @see Parcelable
   */
  public static final Creator<ImgLyIntent> CREATOR = new Creator<ImgLyIntent>() {
    @Override
    public ImgLyIntent createFromParcel(Parcel source) {
      // Unparceling always yields the default implementation, whatever subclass was written.
      return new DefaultImgLyIntent(source);
    }

    @Override
    public ImgLyIntent[] newArray(int size) {
      return new ImgLyIntent[size];
    }
  };


  public static class DefaultImgLyIntent extends ImgLyIntent {
    public DefaultImgLyIntent(Parcel parcel) {
      super(parcel);
    }

    public DefaultImgLyIntent(Intent intent, Class activityClass) {
      super(intent, activityClass);
    }

    public DefaultImgLyIntent(Activity activity, Class clazz) {
      super(activity, clazz);
    }
  }

  public static class PermissionRequester {
    public final Activity activity;
    public final Fragment fragment;
    public final androidx.fragment.app.Fragment supportFragment;
    public final PermissionUtils.PermissionCallback callback;

    public PermissionRequester(Activity activity) {
      this.activity = activity;
      this.fragment = null;
      this.supportFragment = null;
      // The callback is the activity itself when it implements PermissionCallback, otherwise null,
      // so notifications are skipped.
      this.callback = activity instanceof PermissionUtils.PermissionCallback ?
          (PermissionUtils.PermissionCallback) activity : null;
    }

    public PermissionRequester(Fragment fragment) {
      this.activity = null;
      this.fragment = fragment;
      this.supportFragment = null;
      PermissionUtils.PermissionCallback cb = fragment instanceof PermissionUtils.PermissionCallback ?
          (PermissionUtils.PermissionCallback) fragment : null;
      // A fragment's own callback wins. Otherwise its activity's is used.
      this.callback = cb != null ? cb :
          fragment.getActivity() instanceof PermissionUtils.PermissionCallback ?
              ((PermissionUtils.PermissionCallback) fragment.getActivity()) : null;
    }

    public PermissionRequester(androidx.fragment.app.Fragment fragment) {
      this.activity = null;
      this.fragment = null;
      this.supportFragment = fragment;
      PermissionUtils.PermissionCallback cb =
          fragment instanceof PermissionUtils.PermissionCallback ?
              (PermissionUtils.PermissionCallback) fragment : null;
      this.callback = cb != null ? cb :
          fragment.getActivity() instanceof PermissionUtils.PermissionCallback ?
              ((PermissionUtils.PermissionCallback) fragment.getActivity()) : null;
    }

    public void requestPermissions(@NonNull String[] permissions, int actionId) {
      // Before API 23 (M) nothing is requested, since permissions are granted at install time.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (activity != null) {
          activity.requestPermissions(permissions, actionId);
        } else if (fragment != null) {
          fragment.requestPermissions(permissions, actionId);
        } else {
          // Exactly one target is non-null, based on the constructor used, so the final else is
          // the support fragment.
          supportFragment.requestPermissions(permissions, actionId);
        }
      }
    }

    public void startActivityForResult(Intent intent, final int requestCode) {
      if (activity != null) {
        activity.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode);
      } else {
        supportFragment.startActivityForResult(intent, requestCode);
      }
    }

    public Context getContext() {
      if (activity != null) {
        return activity;
      } else if (fragment != null) {
        return fragment.getActivity();
      } else {
        return supportFragment.getActivity();
      }
    }

    public void notifyPermissionDenied() {
      if (callback != null) {
        callback.onPermissionsDenied();
      }
    }

    public void notifyPermissionGranted() {
      if (callback != null) {
        callback.onPermissionsGranted();
      }
    }
  }
}
