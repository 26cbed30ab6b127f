/*
 * Pairs an int error code with an ErrorCatalog and resolves all text through that catalog:
 * description, title, formatted code and catalog name. toString joins these into one line, using
 * the formatted code when the catalog yields no description.
 */
package com.renratro.android.obfuscated;

public class ErrorDescriptor {
    public final int errorCode;
    public final ErrorCatalog messages;

    public ErrorDescriptor(int errorCode, ErrorCatalog messages) {
        this.errorCode = errorCode;
        this.messages = messages;
    }

    public String describe() {
        return this.messages.describe(this.errorCode);
    }

    public String getTitle() {
        return this.messages.getTitle(this.errorCode);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        // The result reads "[name] title - text"; the title is not null-checked, so a null title
        // is appended as "null".
        String describe = describe();
        if (describe == null) {
            StringBuilder fallback = new StringBuilder();
            fallback.append(this.messages.formatCode(getErrorCode()));
            fallback.append(" (unable to formulate description)");
            describe = fallback.toString();
        }
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append(this.messages.getName());
        result.append("]");
        result.append(" ");
        result.append(getTitle());
        result.append(" - ");
        result.append(describe);
        return result.toString();
    }
}
