/*
 * Provides the binder plumbing for the single sign-on call: the service subclasses Stub and
 * implements authenticate, and Stub decodes incoming transactions into that call. The constructor
 * registers the stub under DESCRIPTOR, so a caller in the same process gets the object itself from
 * queryLocalInterface. onTransact answers the framework's interface query with DESCRIPTOR and
 * dispatches the single authenticate code; any other code goes to Binder.
 */
package com.renratro.android.obfuscated;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The binder interface of SingleSignOnService, in the form an AIDL compiler gives: other apps
 * bind to the service and call authenticate across processes.
 */
public interface SingleSignOnStub extends IInterface {

    AuthResult authenticate(String instanceId) throws RemoteException;

    /**
     * The service side: unpacks each call from its Parcel, runs it, and packs the result.
     */
    abstract class Stub extends Binder implements SingleSignOnStub {

        /**
         * Calling apps write this token first; a call with another one is refused.
         */
        public static final String DESCRIPTOR = "com.renratro.android.obfuscated.SingleSignOnStub";

        /**
         * FIRST_CALL_TRANSACTION is the lowest code open to user calls, and callers must send
         * authenticate with exactly this code.
         */
        public static final int TRANSACTION_authenticate = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The reply holds no exception, then a 1 and the result, or a 0 for a null result. An
         * exception thrown by authenticate is written to the reply by the framework for the
         * caller to rethrow.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_authenticate:
                    // The token precedes the arguments in the Parcel, so instanceId is read only
                    // after the token has been checked.
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    AuthResult result = authenticate(instanceId);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // The flag marks the write as a method's return value.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
