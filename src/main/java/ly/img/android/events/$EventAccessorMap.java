/*
 * Keeps one static lookup table that pairs each of 15 state, layer, preview and operation classes
 * with an accessor or listener class from the imported package. The static block fills the table
 * while the class initializes, and callers then read it through the public field a.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.GlLayerBaseAccessor;
import com.renratro.android.obfuscated.LoadStateAccessor;
import com.renratro.android.obfuscated.PreviewAccessor;
import com.renratro.android.obfuscated.CropMaskEventListener;
import com.renratro.android.obfuscated.RoxLayerCombineOperationAccessor;
import com.renratro.android.obfuscated.RoxLoadOperationAccessor;
import com.renratro.android.obfuscated.RoxScreenOperationAccessor;
import com.renratro.android.obfuscated.SettingsAccessor;
import com.renratro.android.obfuscated.StateListenerAccessor;
import com.renratro.android.obfuscated.TransformSettingsAccessor;
import com.renratro.android.obfuscated.TransformUILayerAccessor;
import com.renratro.android.obfuscated.UiStateMenuAccessor;
import com.renratro.android.obfuscated.VideoStateAccessor;
import com.renratro.android.obfuscated.EditorShowStateAccessor;
import com.renratro.android.obfuscated.LayerListSettingsAccessor;
import com.renratro.android.obfuscated.Preview;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.layer.base.GlLayerBase;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The class has no instance state. Its only member is the static map, so it is used without
 * creating an instance.
 */
public final class $EventAccessorMap
{
    // Maps each event-receiving class to its generated accessor class.
    public static final HashMap<Class<?>, Class<?>> a = new HashMap<Class<?>, Class<?>>();

    /**
     * The JVM runs this block once, during class initialization, before code outside the class can
     * read a through it.
     */
    static
    {
        // Every key in this block is different. A repeated key would make HashMap.put silently
        // replace the earlier value, so check for an existing entry before adding one.
        a.put(GlLayerBase.class, GlLayerBaseAccessor.class);
        a.put(TransformUILayer.class, TransformUILayerAccessor.class);
        a.put(TransformSettings.class, TransformSettingsAccessor.class);
        a.put(Preview.class, PreviewAccessor.class);
        // The base state type ImglyState maps to StateListenerAccessor, not to a class named after
        // ImglyState.
        a.put(ImglyState.class, StateListenerAccessor.class);
        a.put(VideoState.class, VideoStateAccessor.class);
        // The key and value names differ here; Settings is paired with SettingsAccessor on
        // purpose, so keep the pairing if either is renamed.
        a.put(Settings.class, SettingsAccessor.class);
        // This is the one value here without the Accessor suffix, so code that reads values from a
        // should not rely on that suffix.
        a.put(RoxCropMaskOperation.class, CropMaskEventListener.class);
        a.put(RoxLoadOperation.class, RoxLoadOperationAccessor.class);
        a.put(EditorShowState.class, EditorShowStateAccessor.class);
        a.put(LayerListSettings.class, LayerListSettingsAccessor.class);
        a.put(RoxLayerCombineOperation.class, RoxLayerCombineOperationAccessor.class);
        a.put(RoxScreenOperation.class, RoxScreenOperationAccessor.class);
        a.put(LoadState.class, LoadStateAccessor.class);
        // The order of these put calls has no effect on how a HashMap iterates, so reorder them
        // freely.
        a.put(UiStateMenu.class, UiStateMenuAccessor.class);
    }
}
