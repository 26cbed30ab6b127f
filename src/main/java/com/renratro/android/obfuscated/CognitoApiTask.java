/*
 * Runs one account request off the main thread and passes the outcome to a callback.
 * doInBackground picks a UnifiedAccountRestClient call from the request-type string and casts the
 * body to that call's parameter type. onPostExecute then forwards the response, a caught
 * Exception, or null.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;

import java.lang.ref.WeakReference;

public class CognitoApiTask extends AsyncTask<Void, String, Object> {

  public final Logger logger = LoggerFactory.getLogger(CognitoApiTask.class);

  /**
   * Held weakly, so once the context has been collected the task returns null and skips the
   * callback.
   */
  public final WeakReference<Context> contextRef;
  public String requestType;
  public Object requestBody;
  public ResponseCallback callback;

  public CognitoApiTask(@NonNull Context context, @NonNull String requestType, @NonNull Object requestBody, ResponseCallback callback) {
    this.contextRef = new WeakReference<>(context);
    this.requestType = requestType;
    this.requestBody = requestBody;
    this.callback = callback;
  }

  @Override
  public Object doInBackground(Void... voids) {
    Context context = contextRef.get();
    if (context == null) {
      logger.warn("Null context, doInBackground not executed.");
      return null;
    }
    try {
      UnifiedAccountRestClient client = new UnifiedAccountRestClient(context);
      // An unknown type returns null, and onPostExecute drops that with a warning.
      switch (requestType) {
        case "EMAIL":
        case "CHANGE_PASSWORD_OTP_VALIDATE":
        case "MDN_OTP_VALIDATE":
          return client.authenticate((AuthenticateParams) requestBody);
        case "SSO":
          return client.ssoAuthenticate((SsoParams) requestBody);
        case "MDN_OTP":
          return client.requestOtp((OtpRequestParams) requestBody);
        case "FORGOT_USERNAME":
          return client.forgotUsername((ForgotUsernameParams) requestBody);
        case "FORGOT_USERNAME_OTP_VALIDATE":
          return client.forgotUsernameOtpValidate((ForgotUsernameOtpParams) requestBody);
        // Returns null on purpose. onPostExecute exempts this type, so the callback still runs and
        // receives null.
        case "auth_token_refresh":
          new TokenRefresher(context).refreshIdToken();
          return null;
        default:
          return null;
      }
    } catch (Exception e) {
      // Failures, such as a ClassCastException from a body of the wrong type, are returned as the
      // result instead of thrown, so callbacks must test for Exception.
      return e;
    }
  }

  @Override
  public void onPostExecute(Object response) {
    if (response == null && !"auth_token_refresh".equals(requestType)) {
      logger.warn("Null response from Cognito API call.");
      return;
    }

    if (callback != null) {
      callback.onResponse(response);
    }
  }
}
