/*
 * Carries the outcome of a sign-on request between processes as a Parcelable. The int constructor
 * sets only the status and leaves the three strings null until a caller sets the public fields.
 * The Parcel constructor reads the status, account id, customer id and token in exactly the order
 * that writeToParcel writes them.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of single sign-on to the app that asked. On success it carries the ids of the
 * unified account and a handshake token; the other app sends these with its own "SSO"
 * authentication, and the account server signs it in to the same account.
 * <p>
 * It crosses processes, so the Parcel write and read order must stay the same.
 */
public class AuthResult implements Parcelable {

    /**
     * Status values: signed in; no account is signed in on this device, or its session has
     * expired; the request could not be answered.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_NOT_SIGNED_IN = 1;
    public static final int STATUS_FAILED = 2;

    public int status;
    public String accountId;
    public String customerId;
    public String handshakeToken;

    public AuthResult(int status) {
        this.status = status;
    }

    public AuthResult(Parcel in) {
        this.status = in.readInt();
        // readString returns null for a string written as null, so fields left unset by the sender
        // stay null here.
        this.accountId = in.readString();
        this.customerId = in.readString();
        this.handshakeToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.accountId);
        dest.writeString(this.customerId);
        dest.writeString(this.handshakeToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this static CREATOR field by name to rebuild the object; newArray serves
     * typed arrays of it.
     */
    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel source) {
            return new AuthResult(source);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };
}
