/*
 * Names the pending action on a media file, each with a fixed integer code that parse maps back.
 */
package com.renratro.android.home.sync.file.model;

public enum FileOperation {
    Download(0),
    Trash(1),
    None(2),
    Move(3),
    Favorite(4);

    /**
     * Codes are set explicitly rather than taken from ordinal(), so they stay tied to each
     * constant even if the constants are reordered.
     */
    public final int mOperationCode;

    FileOperation(int operationCode) {
        this.mOperationCode = operationCode;
    }

    /**
     * Unknown codes give null, not an exception; for example parse(3) gives Move and parse(7)
     * gives null.
     */
    public static FileOperation parse(int operationCode) {
        if (FileOperation.Download.getOperationCode() == operationCode) {
            return FileOperation.Download;
        }

        if (FileOperation.Trash.getOperationCode() == operationCode) {
            return FileOperation.Trash;
        }

        if (FileOperation.None.getOperationCode() == operationCode) {
            return FileOperation.None;
        }

        if (FileOperation.Move.getOperationCode() == operationCode) {
            return FileOperation.Move;
        }

        if (FileOperation.Favorite.getOperationCode() == operationCode) {
            return FileOperation.Favorite;
        }

        return null;
    }

    public final int getOperationCode() {
        return this.mOperationCode;
    }
}
