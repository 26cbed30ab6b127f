/*
 * Finds the handler class that delivers events to an object, using one class-to-handler map that
 * all dispatchers share. accessorMap loads that map once per process. It takes the map from the
 * generated class when that class exists, and then loads each registry class by name so that the
 * registry can add its entries. init triggers this load early. resolveListenerClass walks the
 * listener's types from the most specific to the least specific and returns the first handler it
 * finds, or null if there is none.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.EditorSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The event dispatcher of a StateHandler. It finds the listener handler of an object in the
 * accessor map (ly.img.android.events.$EventAccessorMap), trying the object's class, then its
 * superclasses and the interfaces they implement, so that an object is served by the handler of
 * its nearest mapped type.
 * <p>
 * The accessor map names the listener classes of every part of the editor, so it is looked up
 * by name, like the event calls: the state models work without it, and without it no object
 * receives events.
 */
public class EditorEventDispatcher extends ImglyEventDispatcher {

    /**
     * Registries that add the handlers of optional editor parts to the accessor map when they are
     * loaded. They are loaded by name because a build may leave some of those parts out.
     */
    public static final String[] ACCESSOR_REGISTRIES = {
            "com.renratro.android.obfuscated.CommonEventRegistry",
            "com.renratro.android.obfuscated.EventAccessorRegistry",
            "com.renratro.android.obfuscated.ToolPanelEventRegistry",
            "com.renratro.android.obfuscated.PanelEventRegistry",
            "com.renratro.android.obfuscated.FrameEventRegistration",
            "com.renratro.android.obfuscated.BrushToolRegistration",
            "com.renratro.android.obfuscated.StickerEvents",
            "com.renratro.android.obfuscated.TextDesignToolRegistration",
            "com.renratro.android.obfuscated.FilterToolRegistration",
            "com.renratro.android.obfuscated.OverlayToolRegistration",
            "com.renratro.android.obfuscated.OverlayLayerRegistration",
            "com.renratro.android.obfuscated.TextToolRegistration",
            "com.renratro.android.obfuscated.ViewHolderEventRegistry",
    };

    /**
     * Looked up by name with reflection in accessorMap.
     */
    public static final String ACCESSOR_MAP = "ly.img.android.events.$EventAccessorMap";

    /**
     * Volatile, so a thread that reads true skips the lock and also sees the finished map.
     */
    private static volatile boolean registriesLoaded = false;

    @Nullable
    private static volatile Map<Class<?>, Class<?>> accessorMap;

    public EditorEventDispatcher(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Nullable
    @Override
    public Class<?> resolveListenerClass(Object listener) {
        Map<Class<?>, Class<?>> accessors = accessorMap();
        // Stops before Object, so nothing is matched through Object itself; example: for C extends
        // B implements I, the search tries C, then I, then B and B's interfaces.
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Class<?> handlerClass = accessors.get(type);
            if (handlerClass == null) {
                // The interfaces of a class are tried before its superclass.
                handlerClass = resolveInterfaces(accessors, type);
            }
            if (handlerClass != null) {
                return handlerClass;
            }
        }
        // Null means no handler was found, so this object receives no events.
        return null;
    }

    /**
     * Loads the accessor map and its registries, so that the first listener registered does not
     * wait for them.
     */
    @Override
    public void init(EditorSettings settings) {
        accessorMap();
    }

    @Nullable
    public static Class<?> resolveInterfaces(Map<Class<?>, Class<?>> accessors, Class<?> type) {
        // Depth first: each interface's own superinterfaces are searched before the next interface
        // of the same class; getInterfaces lists only directly declared interfaces, so the
        // caller's loop reaches those of the superclasses.
        for (Class<?> implemented : type.getInterfaces()) {
            Class<?> handlerClass = accessors.get(implemented);
            if (handlerClass == null) {
                handlerClass = resolveInterfaces(accessors, implemented);
            }
            if (handlerClass != null) {
                return handlerClass;
            }
        }
        return null;
    }

    /**
     * Loads the accessor map and the registries that add to it, once.
     *
     * @return the map from listener class to listener handler class; only what the registries
     * add if the generated map is not part of this build
     */
    @SuppressWarnings("unchecked")
    public static Map<Class<?>, Class<?>> accessorMap() {
        // The flag is read without the lock; inside the lock the map itself is checked, so a
        // second thread waiting on the lock does not load everything again.
        if (!registriesLoaded) {
            synchronized (EditorEventDispatcher.class) {
                // A registry that reads the map while the registries load gets it as it stands.
                if (accessorMap == null) {
                    try {
                        // The map in the static field a is used as it is, not copied, so the
                        // registries add their entries to that same map.
                        accessorMap = (Map<Class<?>, Class<?>>) Class.forName(ACCESSOR_MAP).getField("a").get(null);
                    } catch (ClassNotFoundException e) {
                        // The registries of this build fill it.
                        accessorMap = new HashMap<>();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("The accessor map has no field a", e);
                    }
                    for (String registry : ACCESSOR_REGISTRIES) {
                        try {
                            // Loading the class runs its static initialisation.
                            Class.forName(registry);
                        } catch (ClassNotFoundException e) {
                            // That part of the editor is not in this build.
                        }
                    }
                    // Set last, so a reader that skips the lock sees a map that every registry has
                    // already added to.
                    registriesLoaded = true;
                }
            }
        }
        return accessorMap;
    }
}
