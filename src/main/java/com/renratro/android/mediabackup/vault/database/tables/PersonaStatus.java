/*
 * Pairs persona statuses with integer codes: None is 0 and Pending is 1.
 */
package com.renratro.android.mediabackup.vault.database.tables;

public enum PersonaStatus {
    None(0), Pending(1);

    /**
     * Any code other than 0 or 1 gives null instead of an exception.
     */
    public static PersonaStatus parse(int operationCode) {
        if (None.getOperationCode() == operationCode) {
            return None;
        }
        if (Pending.getOperationCode() == operationCode) {
            return Pending;
        }
        return null;
    }

    public final int mOperationCode;

    private PersonaStatus(int operationCode) {
        this.mOperationCode = operationCode;
    }

    public final int getOperationCode() {
        return mOperationCode;
    }

}
