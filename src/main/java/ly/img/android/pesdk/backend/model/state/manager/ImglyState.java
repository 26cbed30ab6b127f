/*
 * Adds nothing to StateObservable; it only marks a model as a state of the running editor rather
 * than Settings.
 */
package ly.img.android.pesdk.backend.model.state.manager;

/**
 * Base of the editor's states: models that describe what the running editor is doing (what was
 * loaded, what is shown, the history, the export progress) rather than the edit itself. States
 * are never parcelled; every editor builds its own.
 */
public abstract class ImglyState extends StateObservable {

    public ImglyState() {
        super();
    }
}
