/*
 * Bound service that offers one authenticate call to clients that bind to it. The call is
 * delegated to the SingleSignOnProvider registered in ServiceLocator, and the service asks to stop
 * afterwards.
 */
package com.renratro.android.lib.provisioning.sso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.renratro.android.obfuscated.AuthResult;
import com.renratro.android.obfuscated.ServiceLocator;
import com.renratro.android.obfuscated.SingleSignOnProvider;
import com.renratro.android.obfuscated.SingleSignOnStub;

public class SingleSignOnService extends Service {

    public final SingleSignOnBinder binder = new SingleSignOnBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class SingleSignOnBinder extends SingleSignOnStub.Stub{

        @Override
        public AuthResult authenticate(String instanceId) throws RemoteException {
            try{
                SingleSignOnProvider ssoProvider = (SingleSignOnProvider) ServiceLocator.getInstance().get("UnifiedSingleSignOnProvider");
                return ssoProvider.authenticate(instanceId);
            }finally {
                // Runs whether authenticate returns or throws, so a stop is requested after every
                // call.
                stopSelf();
            }
        }
    }

}
