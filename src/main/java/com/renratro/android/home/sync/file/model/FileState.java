/*
 * Names the sync state of a media file, each with a fixed integer code that parse turns back into
 * the constant.
 */
package com.renratro.android.home.sync.file.model;

public enum FileState {
    PENDING (0),
    COMPLETE (1),
    TRASHED (2),
    DELETED (3),
    RESTRICTED (4),
    INCOMPLETE (5);

    public int mOperationCode;

    FileState(int operationCode) {
        this.mOperationCode = operationCode;
    }

    /**
     * Checks each constant in turn; parse(5) gives INCOMPLETE, while an unmatched code such as 9
     * gives null, so callers must handle null.
     */
    public static FileState parse(int operationCode) {
        if (FileState.PENDING.getOperationCode() == operationCode) {
            return FileState.PENDING;
        }

        if (FileState.COMPLETE.getOperationCode() == operationCode) {
            return FileState.COMPLETE;
        }

        if (FileState.TRASHED.getOperationCode() == operationCode) {
            return FileState.TRASHED;
        }

        if (FileState.DELETED.getOperationCode() == operationCode) {
            return FileState.DELETED;
        }

        if (FileState.RESTRICTED.getOperationCode() == operationCode) {
            return FileState.RESTRICTED;
        }

        if (FileState.INCOMPLETE.getOperationCode() == operationCode) {
            return FileState.INCOMPLETE;
        }

        return null;
    }

    public int getOperationCode() {
        return this.mOperationCode;
    }
}
