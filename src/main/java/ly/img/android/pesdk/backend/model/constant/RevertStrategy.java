package ly.img.android.pesdk.backend.model.constant;

/**
 * Tells a {@link ly.img.android.pesdk.backend.model.state.manager.Settings} how one of its values
 * is copied into a save state and put back when the history is undone or redone.
 */
public enum RevertStrategy {
    /**
     * The value is not part of a save state; undo and redo leave it as it is.
     */
    NONE,
    /**
     * The value is immutable (numbers, strings, enums, assets), so the reference itself is kept.
     */
    PRIMITIVE,
    /**
     * The value can change in place, so a copy is kept. The value must be Parcelable; the copy is
     * made by writing it into a Parcel and reading it back.
     */
    CLONE_REVERT,
    /**
     * The value is a {@link com.renratro.android.obfuscated.ChunkHolder}; its chunks are copied on
     * save and set back on restore, so the value object itself stays the same.
     */
    REVERTIBLE_INTERFACE,
    /**
     * The value is a list of layer settings; the list order and the save state of every layer
     * are kept and both are put back on restore.
     */
    SETTINGS_LIST_REVERT
}
