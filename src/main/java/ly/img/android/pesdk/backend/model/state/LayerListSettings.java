package ly.img.android.pesdk.backend.model.state;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.AttrIds;
import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.Layer;
import com.renratro.android.obfuscated.TouchTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.LayerList;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * Holds the layers of the editor together with the background color.
 */
public class LayerListSettings extends ImglySettings {

    @Settings.RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    public LayerList layers = null;
    public float[] backgroundColor = null;
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public Lock readLock = lock.readLock();
    public Lock writeLock = lock.writeLock();
    @Nullable
    public LayerSettings selectedLayer;
    @Nullable
    public UILayerState activeLayer;

    public static final Layer EMPTY_LISTENER = new Layer() {
        @Override
        public boolean onAttached() {
            return false;
        }

        @Override
        public void onActivated() {

        }

        @Override
        public void onDeactivated() {

        }

        @Override
        public boolean onDetached() {
            return false;
        }

        @Override
        public boolean handlesTouch(@NonNull TouchTracker touchTracker) {
            return false;
        }

        @Override
        public void onImageRectChanged(@NonNull Rect rect) {

        }

        @Override
        public void onMotionEvent(@NonNull TouchTracker touchTracker) {

        }

        @Override
        public void onSizeChanged(int surfaceWidth, int surfaceHeight) {

        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    };

    public static Layer getEmptyListener() {
        return EMPTY_LISTENER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LayerListSettings() {
    }

    /**
     * Locks the layer list for read operations.
     * <b>Attention you have to unlock the list with {@link #unlockRead()}, after finish your read operations!</b>
     *
     * @see #unlockRead()
     */
    public void lockRead() {
        readLock.lock();
    }

    /**
     * Call this after finish your read operations on the layer list.
     *
     * @see #lockRead()
     */
    public void unlockRead() {
        readLock.unlock();
    }

    @Override
    public void onBind() {
        super.onBind();
        EditorSettings settings = getSettingsHolder();
        if (layers == null) {
            layers = new LayerList(this);
        }

        StateHandler stateHandler = getStateHandler();
        int i = 0;
        if (stateHandler != null) {

            // The layers listed here are kept at the bottom of the list in this order; nulls are
            // skipped and the index only advances for found ones, so with two found the rest of
            // the list starts at index 2.
            LayerSettings[] bottomLayers = new LayerSettings[4];
            bottomLayers[0] = stateHandler.getStateModel("ly.img.android.pesdk.backend.model.state.ColorPipetteState", LayerSettings.class);
            bottomLayers[1] = stateHandler.getStateModel("ly.img.android.pesdk.backend.model.state.FocusSettings", LayerSettings.class);
            bottomLayers[2] = stateHandler.getStateModel("ly.img.android.pesdk.backend.model.state.OverlaySettings", LayerSettings.class);
            bottomLayers[3] = stateHandler.getStateModel("ly.img.android.pesdk.backend.model.state.TransformSettings", LayerSettings.class);

            LayerSettings[] requiredLayers = new LayerSettings[2];
            requiredLayers[0] = stateHandler.getStateModel("ly.img.android.pesdk.backend.model.state.FrameSettings", LayerSettings.class);
            requiredLayers[1] = stateHandler.getStateModel("ly.img.android.pesdk.backend.model.state.BrushSettings", LayerSettings.class);

            for (LayerSettings stateObservable : bottomLayers) {
                if (stateObservable != null) {
                    addLayerAt(i++, stateObservable);
                }
            }

            // One flag per required layer, set when it is already in the list past the bottom
            // layers; unset ones are appended after the loop.
            boolean[] thereIsTheLayer = new boolean[requiredLayers.length];

            // Bind the layers behind the bottom layers and drop further copies of the bottom layers
            List<LayerSettings> layerList = getLayers();
            // The loop starts after the bottom layers just inserted, so a bottom layer met here is
            // a second copy of it; removing it and stepping i back keeps the next element from
            // being skipped.
            for (; i < layerList.size(); i++) {
                LayerSettings layer = layerList.get(i);
                if (layer instanceof StaticLayerReferance) {
                    // Parcelled lists hold references in place of referenceable layers; they are
                    // swapped for the instance held by the state handler before binding.
                    layer = ((StaticLayerReferance) layer).resolve(stateHandler);
                    layerList.set(i, layer);
                }

                layer.bind(settings);

                for (int i1 = 0; i1 < requiredLayers.length; i1++) {
                    if (requiredLayers[i1] == layer) {
                        thereIsTheLayer[i1] = true;
                        break;
                    }
                }

                for (LayerSettings stateObservable : bottomLayers) {
                    if (stateObservable == layer) {
                        layerList.remove(i--);
                        break;
                    }
                }
            }

            // Required layers missing from the list go on top, in the order of the array.
            for (i = 0; i < requiredLayers.length; i++) {
                LayerSettings requiredLayer = requiredLayers[i];
                if (!thereIsTheLayer[i] && requiredLayer != null) {
                    addLayer(requiredLayer);
                }
            }
            // Only set when no color was restored from a parcel; the theme attribute falls back to
            // black.
            if (backgroundColor == null) {
                int theme = ((UiConfigTheme) getStateModel(UiConfigTheme.class)).getTheme();
                int[] attrs = {AttrIds.imgly_background_color};
                TypedArray ta = AppContextHolder.getAppContext().obtainStyledAttributes(theme, attrs);
                setBackgroundColor(ta.getColor(0, Color.BLACK));
                // The typed array has to be recycled after reading, as TypedArray requires.
                ta.recycle();
            }

            saveInitialState();
        } else {
            for (i = 0; i < layers.size(); i++) {
                bindLayerAt(i);
            }
        }
    }

    /**
     * Resolves a reference at the index, binds the layer under the write lock, then notifies
     * attachment once the lock is released, so listener code does not run while the list is
     * locked.
     */
    public final void bindLayerAt(int index) {
        writeLock.lock();
        LayerSettings layer = null;
        try {
            EditorSettings settings = getSettingsHolder();
            layer = layers.get(index);
            if (layer instanceof StaticLayerReferance) {
                layer = ((StaticLayerReferance) layer).resolve(settings);
                layers.set(index, layer);
            }

            layer.bind(settings);
        } finally {
            writeLock.unlock();
        }
        // The layer stays null only if reading the index threw, in which case this line is never
        // reached.
        layer.notifyAttached();
    }

    /**
     * Returns the layer list itself, it is not locked and not copied.
     *
     * @return the layers
     */
    public List<LayerSettings> getLayers() {
        return layers;
    }

    /**
     * Returns the selected layer.
     *
     * @return The selected Layer
     * @see #getCurrentLayer()
     */
    @Nullable
    public LayerSettings getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * Get the current layer.
     *
     * If a {@link UILayerState} is active you will get this state.
     * Otherwise you will get the {@link #getSelectedLayer() selected layer}
     *
     * @return The current Layer
     * @see #getSelectedLayer()
     */
    @Nullable
    public LayerSettings getCurrentLayer() {
        return activeLayer == null ? selectedLayer : activeLayer;
    }

    /**
     * Returns the background color of the LayerListSettings instance
     *
     * @return A array of float with the RGBA color values normalized to [0...1] each
     * @see #setBackgroundColor(int)
     */
    public float[] getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets a color as background for the LayerListSettings instance
     *
     * @param backgroundColor color int
     */
    public LayerListSettings setBackgroundColor(@ColorInt int backgroundColor) {
        // A new array is made on each call, so arrays handed out earlier by getBackgroundColor
        // keep their old values. Each channel is divided by 255, e.g. red 128 gives about 0.502.
        this.backgroundColor = new float[4];
        this.backgroundColor[0] = (float) Color.red(backgroundColor) / 255;
        this.backgroundColor[1] = (float) Color.green(backgroundColor) / 255;
        this.backgroundColor[2] = (float) Color.blue(backgroundColor) / 255;
        this.backgroundColor[3] = (float) Color.alpha(backgroundColor) / 255;
        dispatchEvent("LayerListSettings.BACKGROUND_COLOR");

        return this;
    }

    /**
     * Add an Layer to this editor.
     * The layer can be also a {@link UILayerState}.
     *
     * @param layerSettings The LayerSettings you like to add
     * @return the editor holding the layer
     */
    public LayerListSettings addLayer(LayerSettings layerSettings) {
        // The lock is held only for the list change and binding; attachment and events happen
        // after unlocking.
        writeLock.lock();
        layers.add(layerSettings);
        layerSettings.bind(getSettingsHolder());

        writeLock.unlock();
        layerSettings.notifyAttached();
        dispatchEvent("LayerListSettings.ADD_LAYER");
        dispatchEvent("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Add an Layer to this editor.
     * The layer can be also a {@link UILayerState}.
     *
     * @param pos           where to add the settings
     * @param layerSettings the LayerSettings you like to add
     * @return the editor holding the layer
     */
    public LayerListSettings addLayerAt(int pos, LayerSettings layerSettings) {
        // pos follows List.add(int, E) rules and may range from 0 to the current size.
        writeLock.lock();
        layers.add(pos, layerSettings);
        layerSettings.bind(getSettingsHolder());

        writeLock.unlock();
        layerSettings.notifyAttached();
        dispatchEvent("LayerListSettings.ADD_LAYER");
        dispatchEvent("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Add and Set the Layer to the current Layer.
     *
     * @param layerSettings The LayerSettings you like to add
     * @return the editor holding the layer
     * @see #setSelectedLayer(LayerSettings)
     */
    public LayerListSettings addAndSelectLayer(LayerSettings layerSettings) {
        addLayer(layerSettings);
        setSelectedLayer(layerSettings);
        return this;
    }

    /**
     * Remove an layer from this editor.
     * If it is the selected layer, it gets deselected first.
     *
     * @param layerSettings The LayerSettings to remove
     * @return the editors.
     */
    public LayerListSettings removeLayer(LayerSettings layerSettings) {
        // The removal event is sent before the layer is deselected and removed; the list event
        // only after.
        dispatchEvent("LayerListSettings.REMOVE_LAYER");
        // Deselecting first lets the layer deactivate while it is still bound and in the list.
        if (selectedLayer == layerSettings) {
            setSelectedLayer(null);
        }

        writeLock.lock();
        layers.remove(layerSettings);
        writeLock.unlock();

        layerSettings.notifyDetached();
        dispatchEvent("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Moves the layer to the top of the layer list, if it is not there yet.
     *
     * @param layerSettings the layer to move
     * @return the editor holding the layer
     */
    public LayerListSettings bringToFront(LayerSettings layerSettings) {
        dispatchEvent("LayerListSettings.BRING_TO_FRONT");
        writeLock.lock();
        // A layer that is already the top layer is left in place and no list event is sent.
        if (layers.lastIndexOf(layerSettings) != layers.topLayerIndex()) {
            layers.remove(layerSettings);
            layers.add(layerSettings);
            // The lock is released before the list event so observers may lock the list again.
            writeLock.unlock();
            dispatchEvent("LayerListSettings.LAYER_LIST");
        } else {
            writeLock.unlock();
        }
        return this;
    }

    /**
     * Set the {@link UILayerState} as {@link #getCurrentLayer() current layer}.
     *
     * @param layerSettings a UILayerState you want to set as active
     */
    public LayerListSettings setActiveLayer(@Nullable UILayerState layerSettings) {
        UILayerState oldActive = activeLayer;
        // Setting the same layer again does nothing; a change deactivates the old layer before the
        // new one is activated.
        if (oldActive != layerSettings) {
            if (oldActive != null) {
                oldActive.updateUiLayerActive(false, false);
            }
            activeLayer = layerSettings;
            if (layerSettings != null) {
                layerSettings.updateUiLayerActive(true, false);
            } else {
                // With no active layer the canvas mode returns to the default of EditorShowState.
                getStateModel(EditorShowState.class).setCanvasMode(EditorShowState.defaultCanvasMode);
            }
            dispatchEvent("LayerListSettings.ACTIVE_LAYER");
        }
        return this;
    }

    /**
     * Deselects the layer, if it is the active or the selected layer.
     *
     * @param layerSettings the {@link #getCurrentLayer() current layer} that was deselected
     * @return true if deactivation happens
     */
    public boolean deselectLayer(@NonNull LayerSettings layerSettings) {
        // An active UI layer takes priority: clearing it reapplies the still selected layer, which
        // only resets its canvas mode since the selection does not change.
        if (activeLayer == layerSettings) {
            activeLayer = null;
            dispatchEvent("LayerListSettings.ACTIVE_LAYER");
            if (selectedLayer != null) {
                setSelectedLayer(selectedLayer);
            } else {
                getStateModel(EditorShowState.class).setCanvasMode(EditorShowState.defaultCanvasMode);
            }
            return true;
        } else if (selectedLayer == layerSettings) {
            setSelectedLayer(null);
            dispatchEvent("LayerListSettings.SELECTED_LAYER");
            return true;
        }
        return false;
    }

    /**
     * Set the layer as {@link #getSelectedLayer() selected layer}.
     * Selecting the already selected layer again applies its panel id as canvas mode again.
     *
     * @param layerSettings a LayerSettings you like to set as active
     */
    public LayerListSettings setSelectedLayer(@Nullable LayerSettings layerSettings) {
        // The old layer is deactivated before the field changes; updateActive is called with
        // notifyOwner false so it does not call back into this method.
        LayerSettings oldSelected = this.selectedLayer;
        if (oldSelected != layerSettings) {
            if (oldSelected != null) {
                oldSelected.updateActive(false, false);
            }
            this.selectedLayer = layerSettings;

            if (layerSettings != null) {
                layerSettings.updateActive(true, false);
            } else {
                getStateModel(EditorShowState.class).setCanvasMode(EditorShowState.defaultCanvasMode);
            }
            dispatchEvent("LayerListSettings.SELECTED_LAYER");
        } else if (oldSelected != null) {
            Integer panelId = oldSelected.getPanelId();
            int canvasMode = EditorShowState.defaultCanvasMode;
            if (panelId != null) {
                canvasMode = panelId;
            }
            getStateModel(EditorShowState.class).setCanvasMode(canvasMode);

            dispatchEvent("LayerListSettings.RESELECTED_LAYER");
        }
        return this;
    }

    /**
     * Checks if the layer is the topmost layer
     *
     * @param layer The LayerSettings you are searching for
     * @return true if the layer was found
     */
    public Boolean isTopLayer(LayerSettings layer) {
        readLock.lock();
        try {
            int topLayerIndex = layers.topLayerIndex();
            // topLayerIndex may be negative, for example for an empty list, which yields false.
            return topLayerIndex >= 0 && layers.get(topLayerIndex) == layer;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Notifies that the preview has to be drawn again.
     */
    public void notifyPreviewDirty() {
        dispatchEvent("LayerListSettings.PREVIEW_DIRTY");
    }

    @MainThread
    public void updateRects(EditorShowState showState) {
        // The image rect is the same for all layers; each listener gets the surface size and then
        // the rect.
        Rect layerRect = showState.getImageRect();
        for (LayerListSettings.LayerSettings layerSettings : layers) {
            Rect screen = showState.getSizeRect();
            Layer layer = layerSettings.getListener();
            layer.onSizeChanged(screen.width(), screen.height());
            layer.onImageRectChanged(layerRect);
        }
    }

    @MainThread
    @Override
    public boolean hasChanges() {
        boolean restart = super.hasChanges();

        for (LayerListSettings.LayerSettings layer : layers) {
            if (layer.hasChanges()) {
                restart = true;
                break;
            }
        }

        return restart;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // UI layers are left out; referenceable layers are written only as their class and are
        // resolved again when the list is bound in g().
        ArrayList<LayerSettings> overlaySettings = new ArrayList<>(layers.size());
        for (int i = 0; i < layers.size(); i++) {
            LayerSettings layer = layers.get(i);

            if (!layer.isUiLayer()) {
                if (layer.isReferenceable()) {
                    overlaySettings.add(new StaticLayerReferance(layer));
                } else {
                    overlaySettings.add(layer);
                }
            }
        }

        dest.writeList(overlaySettings);
        dest.writeFloatArray(this.backgroundColor);
    }

    public LayerListSettings(Parcel in) {
        super(in);
        this.layers = new LayerList(this);
        // The list may hold StaticLayerReferance entries until g() or bindLayerAt resolves them.
        in.readList(layers, LayerSettings.class.getClassLoader());
        this.backgroundColor = in.createFloatArray();
    }

    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel source) {
            return new LayerListSettings(source);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LayerListSettings.class != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        LayerListSettings that = (LayerListSettings) obj;

        try {
            readLock.lock();
            //noinspection SimplifiableIfStatement
            return layers.equals(that.layers);

        } finally {
            readLock.unlock();
        }

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Unlike equals, the hash is computed without taking the read lock.
        result = 31 * result + layers.hashCode();
        return result;
    }

    /**
     * {@link StaticLayerReferance} stands in for a referenceable {@link LayerSettings} when the layer list
     * is written to a {@link Parcel}; only the class of the settings is stored.
     * Resolve it to get the settings instance again.
     *
     * @see #resolve(EditorSettings)
     * @see #writeToParcel(Parcel, int)
     */
    public static class StaticLayerReferance extends LayerSettings {
        public Class<? extends Settings> settingsClass;

        public StaticLayerReferance(Settings settings) {
            settingsClass = settings.getClass();
        }

        /**
         * Returns the instance of the stored class held by the given settings; the result is cast
         * to LayerSettings.
         */
        public LayerSettings resolve(EditorSettings settings) {
            return (LayerSettings) settings.getSettings(settingsClass);
        }

        @Override
        public boolean isReferenceable() {
            return false;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSerializable(settingsClass);
        }

        public StaticLayerReferance(Parcel in) {
            super(in);
            settingsClass = (Class<? extends Settings>) in.readSerializable();
        }

        public static final Parcelable.Creator<StaticLayerReferance> CREATOR = new Parcelable.Creator<StaticLayerReferance>() {
            @Override
            public StaticLayerReferance createFromParcel(Parcel source) {
                return new StaticLayerReferance(source);
            }

            @Override
            public StaticLayerReferance[] newArray(int size) {
                return new StaticLayerReferance[size];
            }
        };

        @Override
        public boolean hasChanges() {
            return false;
        }

        @NonNull
        @Override
        public Layer createListener() {
            return null;
        }

        @Nullable
        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public float getAlpha() {
            return 1f;
        }

        @Override
        public void bringToFront() {
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Base class for the layers of {@link LayerListSettings}.
     * <p>
     * It can be {@link UILayerState} for special handling
     * </p>
     *
     * @see #isUiLayer()
     */
    public static abstract class LayerSettings extends ImglySettings {
        public Layer listener = null;
        /**
         * A fair lock guarding creation of the listener.
         */
        public Lock lock = new ReentrantLock(true);
        public boolean active = false;
        public LayerListSettings owner = null;

        public float getAlpha() {
            return 1f;
        }

        /**
         * Returns true if the LayerSettings is written as a {@link StaticLayerReferance} instead of itself
         *
         * @return true if the layer is written as a reference
         */
        public abstract boolean isReferenceable();

        public LayerSettings() {
        }

        public LayerSettings(Class<? extends Enum> enumClass) {
        }

        public LayerSettings(Parcel in) {
            super(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        public LayerListSettings getOwner() {
            if (owner == null) {
                // Looked up once and cached.
                owner = getStateModel(LayerListSettings.class);
            }
            return owner;
        }

        /**
         * @return true if this layer is the {@link LayerListSettings#getCurrentLayer() current layer} of its owner
         */
        public final boolean isCurrentLayer() {
            return getOwner().getCurrentLayer() == this;
        }

        /**
         * Listener events are only sent when e() is true, so unattached layers do not create a
         * listener here.
         */
        public void notifyAttached() {
            if (isAttached()) {
                getListener().onAttached();
            }
        }

        public void notifyDetached() {
            if (isAttached()) {
                getListener().onDetached();
            }
        }

        /**
         * Set the active status for the LayerSettings. This will also initialize the {@link #getListener() listener instance}
         *
         * @param active      true to set the layer to active, false to unset
         * @param notifyOwner notify the {@link LayerListSettings} to change the {@link LayerListSettings#getSelectedLayer() selected layer} as well
         */
        public final void updateActive(boolean active, boolean notifyOwner) {
            // Repeated calls with the same value do nothing, which stops the owner and layer from
            // calling each other in a loop.
            if (this.active != active) {
                this.active = active;
                if (active) {
                    Integer mode = getPanelId();
                    if (mode != null) {
                        // The panel id is applied as canvas mode before the owner is told and
                        // before the listener is activated.
                        getStateModel(EditorShowState.class).setCanvasMode(mode);
                    }
                    if (notifyOwner) {
                        getOwner().setSelectedLayer(this);
                    }
                    getListener().onActivated();
                } else {
                    if (notifyOwner) {
                        getOwner().deselectLayer(this);
                    }
                    getListener().onDeactivated();
                }
            }
        }

        /**
         * Sets or unsets this layer as active layer and notifies the {@link LayerListSettings}
         *
         * @param active true to set the layer to active, false to unset
         * @see #updateActive(boolean, boolean)
         * @see LayerListSettings#getCurrentLayer()
         */
        public void setActive(boolean active) {
            updateActive(active, true);
        }

        /**
         * With this method you can move the layer to the most upper area of the layer list
         */
        public void bringToFront() {
            getStateModel(LayerListSettings.class).bringToFront(this);
        }

        /**
         * Notifies the owner that the preview has to be drawn again.
         */
        public void invalidatePreview() {
            getOwner().notifyPreviewDirty();
        }

        /**
         * Get the layer {@link Layer listener} instance for this {@link LayerSettings}
         * <p>
         * If the {@link Layer listener} was not created yet, it will create a new instance of it.
         * If the {@link LayerSettings} is not attached to a {@link LayerListSettings},
         * your will get a {@link #EMPTY_LISTENER "fake" listener} for silently handling of events.
         * </p>
         *
         * @return A listener
         */
        @NonNull
        public final Layer getListener() {
            // Reads the field once; if another thread sets it afterwards, this call still returns
            // a valid listener.
            Layer renderer = listener;
            if (renderer == null && isAttached()) {
                EditorShowState showState = getStateModel(EditorShowState.class);
                Rect layerRect = showState.getImageRect();
                Rect screen = showState.getSizeRect();

                lock.lock();
                // Checked again under the lock so only one thread creates the listener.
                if (listener == null) {
                    try {
                        renderer = createListener();
                        listener = renderer;
                    } catch (StateObservable.StateUnbindedException e) {
                        // If creation fails the empty listener is returned and nothing is cached,
                        // so the next call tries again.
                        return LayerListSettings.getEmptyListener();
                    } catch (Exception e) {
                        return LayerListSettings.getEmptyListener();
                    } finally {
                        lock.unlock();
                    }

                    // A new listener gets the current surface size and image rect before first
                    // use.
                    if (screen != null) {
                        renderer.onSizeChanged(screen.width(), screen.height());
                    }
                    if (layerRect != null) {
                        renderer.onImageRectChanged(layerRect);
                    }
                    return renderer;
                } else {
                    lock.unlock();
                    return listener;
                }
            }

            // "renderer" has to be an EmptyListener if it is null here otherwise we may get a
            // NPE on threads.
            if (renderer == null) {
                renderer = LayerListSettings.getEmptyListener();
            }
            //noinspection RedundantCast,ConstantConditions
            return (Layer) renderer;
        }

        /**
         * Implement this to create the Layer listener of this layer
         */
        @NonNull
        public abstract Layer createListener();

        /**
         * Drops the cached listener, so that it is created again on the next use.
         */
        public void clearListener() {
            listener = null;
        }

        public void bind(@NonNull EditorSettings settings) {
            // A state handler is bound through its own overload; a null argument binds nothing.
            if (settings instanceof StateHandler) {
                super.attach((StateHandler) settings);
            } else if (settings != null) {
                super.bindHolder(settings);
            }
        }

        @Nullable
        public abstract String getTitle();

        /**
         * A PanelId, which will be set as canvas mode of the {@link EditorShowState}
         * if the layer get selected.
         *
         * @return an Id which will be set or null to leave the current state
         */
        @Nullable
        public Integer getPanelId() {
            return null;
        }

        /**
         * Returns true if the LayerSettings is kind of the Ui LayerSettings.
         * Ui layers are not written to a {@link Parcel}.
         *
         * @return true for Ui layers
         */
        public boolean isUiLayer() {
            return false;
        }
    }

    /**
     * {@link UILayerState} is a layer that becomes the active layer of the {@link LayerListSettings}
     * instead of the selected one, and is not written to a {@link Parcel}.
     * <p>
     * To get the current {@link UILayerState} you can use {@link #getCurrentLayer()}.
     * </p>
     */
    public static abstract class UILayerState extends LayerSettings {
        @Override
        public boolean isUiLayer() {
            return true;
        }

        public UILayerState() {
            super(Enum.class);
        }

        public UILayerState(Class<? extends Enum> enumClass) {
            super(enumClass);
        }

        public UILayerState(Parcel in) {
            super(in);
        }

        /**
         * Sets or unsets this layer as {@link LayerListSettings#getCurrentLayer() active layer} for the {@link LayerListSettings}
         *
         * @param active true to set the layer to active, false to unset
         * @see LayerListSettings#setActiveLayer(UILayerState)
         */
        @Override
        public void setActive(boolean active) {
            updateUiLayerActive(active, true);
        }

        /**
         * Mirrors updateActive but informs the owner through setActiveLayer instead of
         * setSelectedLayer.
         */
        private void updateUiLayerActive(boolean isActive, boolean notifyOwner) {
            if (active != isActive) {
                active = isActive;
                if (isActive) {
                    Integer mode = getPanelId();
                    if (mode != null) {
                        getStateModel(EditorShowState.class).setCanvasMode(mode);
                    }
                    if (notifyOwner) {
                        getOwner().setActiveLayer(this);
                    }
                    getListener().onActivated();
                } else {
                    if (notifyOwner) {
                        getOwner().deselectLayer(this);
                    }
                    getListener().onDeactivated();
                }
            }
        }
    }
}
