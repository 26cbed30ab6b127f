/*
 * Maps the integer codes 0 to 3 to persona operation constants; getOperationCode gives each
 * constant's code and parse turns a code back into its constant.
 */
package com.renratro.android.mediabackup.vault.database.tables;

public enum PersonaOperation {
    None(0), Updated(1), Hidden(2), Trashed(3);

    /**
     * Checks each constant in turn, so parse(2) gives Hidden. A code with no constant, such as 7,
     * gives null.
     */
    public static PersonaOperation parse(int operationCode) {
        if (None.getOperationCode() == operationCode) {
            return None;
        }
        if (Updated.getOperationCode() == operationCode) {
            return Updated;
        }
        if (Hidden.getOperationCode() == operationCode) {
            return Hidden;
        }
        if (Trashed.getOperationCode() == operationCode) {
            return Trashed;
        }
        return null;
    }

    public final int mOperationCode;

    private PersonaOperation(int operationCode) {
        this.mOperationCode = operationCode;
    }

    public final int getOperationCode() {
        return mOperationCode;
    }

}
