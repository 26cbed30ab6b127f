/*
 * Builds nested Account, Customer, Asset and Application request trees for authentication,
 * forgot-username, OTP and SSO calls, and posts them all to the single configured
 * UnifiedAuthenticateUrl. The X-Renratro-RequestType header tells these operations apart. Requests
 * that pass through the execute override also get API key, carrier and app name headers.
 * authenticate and ssoAuthenticate write the returned IDs and contract into UnifiedAccountSetting,
 * and the next call reads them back into its request, so the calls depend on that shared state.
 * authenticate and requestOtp decode error bodies into response types and rethrow them inside
 * HttpStatusException.
 */
package com.renratro.android.lib.provisioning;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.util.UtcDateFormat;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.AppResetter;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.AuthenticateParams;
import com.renratro.android.obfuscated.BaseRestClient;
import com.renratro.android.obfuscated.ConfigManager;
import com.renratro.android.obfuscated.DeviceInfo;
import com.renratro.android.obfuscated.ForgotUsernameOtpParams;
import com.renratro.android.obfuscated.ForgotUsernameParams;
import com.renratro.android.obfuscated.GsonProvider;
import com.renratro.android.obfuscated.Header;
import com.renratro.android.obfuscated.HeaderUtils;
import com.renratro.android.obfuscated.HttpRequestExecutor;
import com.renratro.android.obfuscated.HttpResponse;
import com.renratro.android.obfuscated.HttpResponseHandler;
import com.renratro.android.obfuscated.JsonRequest;
import com.renratro.android.obfuscated.OtpRequestParams;
import com.renratro.android.obfuscated.RequestSerializer;
import com.renratro.android.obfuscated.ResponseEnvelope;
import com.renratro.android.obfuscated.SsoParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UnifiedAccountRestClient extends BaseRestClient
{
	/**
	 * Shared logger; in this class it only records advertising-id lookup failures.
	 */
	public static final Logger LOG = LoggerFactory.getLogger(UnifiedAccountRestClient.class);

	/**
	 * Response shape with server errors, a verified flag and retry counters.
	 */
	public static final class VerifyEmailResponse implements Serializable
	{
		public static final long serialVersionUID = -5538037327128775636L;

		public UnifiedRestClient.Error[] errors;
		public boolean verified;
		public RetryParams retryParams;
	}

	public static final class CheckEmailStatusResponse implements Serializable
	{
		public static final long serialVersionUID = 1727594888736236420L;

		public UnifiedRestClient.Error[] errors;
		public boolean verified;
	}

	/**
	 * Retry counters the server returns with verification and authentication responses.
	 */
	public static class RetryParams implements Serializable
	{
		public static final long serialVersionUID = 7677259459559791370L;

		public int max;
		public int expTimeInSec;
		public int remaining;
	}

	public static final class ApplicationUpdateResponse implements Serializable
	{
		public static final long serialVersionUID = 6891250838169279774L;

		public UnifiedRestClient.Error[] errors;
		public Application application;

	}

	public static final class AssetUpdateResponse implements Serializable
	{
		public static final long serialVersionUID = 7229917771198706048L;

		public UnifiedRestClient.Error[] errors;
		public Asset asset;

	}

	public static final class AssociateSubscriberResponse implements Serializable
	{
		public static final long serialVersionUID = 3193925808403765573L;

		public UnifiedRestClient.Error[] errors;
		public boolean success;
	}

	public static final class OtpResponse implements Serializable
	{
		public static final long serialVersionUID = -4525495469147493864L;

		public UnifiedRestClient.Error[] errors;
		public boolean success;
	}

	public static final class ValidateUserResponse implements Serializable
	{
		public static final long serialVersionUID = 5951106986345180285L;

		public UnifiedRestClient.Error[] errors;
		public boolean success;
	}

	/**
	 * Decoded both from successful bodies and from error bodies, so errors and retryParams may be
	 * filled even when the call throws.
	 */
	public static final class AuthenticateResponse implements Serializable
	{
		public static final long serialVersionUID = 6061405565327738435L;

		public UnifiedRestClient.Error[] errors;
		public Account account;

		public RetryParams retryParams;
	}

	/**
	 * Request body for every call in this class. It always has a single Account root, even where
	 * most nested fields stay null, as in OTP and forgot-username.
	 */
	public static final class AuthenticateRequest implements Serializable
	{
		public static final long serialVersionUID = -3070464368338262596L;

		public Account account;
	}

	/**
	 * Root of the request and response tree. The accountId returned by authenticate or
	 * ssoAuthenticate is saved and sent back as accountId on the next call.
	 */
	public static class Account implements Serializable
	{
		public static final long serialVersionUID = -3447495869575629403L;

		public String accountId;
		public boolean newAccount;
		public Customer customer;
		public UnifiedAccountContract contract;

		/**
		 * Sent under the JSON key params. The callers leave it null instead of assigning an empty
		 * map.
		 */
		@SerializedName("params")
		public Map<String, Object> extras;

	}

	public static class Customer implements Serializable
	{
		public static final long serialVersionUID = 5347635746056774888L;

		public String customerId;
		@Expose(serialize = false)
		public boolean newCustomer;

		public String identification;
		public String password;

		public Asset asset;

		@SerializedName("params")
		public Map<String, Object> extras;
	}

	public static class Asset implements Serializable
	{
		public static final long serialVersionUID = -1700456815791750262L;

		public String assetId;
		public boolean newAsset;
		/**
		 * The JSON name differs from the field name. Renaming the field keeps the wire format, but
		 * changing the annotation changes what the server receives.
		 */
		@SerializedName("assetIdentifier")
		public String androidId;
		public String advertiserId;
		/**
		 * Serialized as mobileEquipmentId, not imei.
		 */
		@SerializedName("mobileEquipmentId")
		public String imei;
		public String phoneNumber;
		public String displayName;

		public String make;
		public String model;
		public String os;
		public String osVersion;
		public String osVersionCode;
		public String locale;

		public Application application;

		/**
		 * Read from the server's universalId and saved as ReportingId after authentication.
		 */
		@SerializedName("universalId")
		public String reportingId;

		@SerializedName("params")
		public Map<String, Object> extras;
	}

	public static class Application implements Serializable
	{
		public static final long serialVersionUID = 6311713299635963136L;

		public String applicationId;
		public boolean newApplication;
		public String packageName;
		public String version;
		public String versionCode;
		public String handshakeToken;

		@SerializedName("params")
		public Map<String, Object> extras;

	}

	public UnifiedAccountRestClient(Context context)
	{
		super(context);
	}

	public UnifiedAccountRestClient(Context context, HttpRequestExecutor executor)
	{
		super(context, executor);
	}
	
	/**
	 * Adds the three configured identification headers before delegating to the base client. A
	 * null list is replaced so callers may pass none. Each value is null when the config key is
	 * missing.
	 */
	@Override
    public <TReq, TRes> TRes execute(
			String method, String address,
			String cookie, List<Header> headers,
			TReq requestObject, RequestSerializer<TReq> requestSerializer,
			HttpResponseHandler<TRes> responseHandler)
			throws IOException
	{
		if (headers == null) {
        	headers = new ArrayList<Header>(1);
		}
    	
	    HeaderUtils.addHeader(
				headers,
				new BasicHeader("X-Renratro-ApiKey",
				                ConfigManager.getInstance().getValue("UnifiedApiKey", String.class, null)));
	    HeaderUtils.addHeader(
	    		headers,
	    		new BasicHeader("X-Renratro-CarrierId",
	    		                ConfigManager.getInstance().getValue("UnifiedCarrierId", String.class, null)));
	    HeaderUtils.addHeader(
	    		headers,
	    		new BasicHeader("X-Renratro-AppName",
	    		                ConfigManager.getInstance().getValue("UnifiedAppName", String.class, null)));
	    
        return super.execute(method, address, cookie, headers, requestObject, requestSerializer, responseHandler);
	}

	/**
	 * Sends the full device, app and credential description under the caller's request type. On
	 * success it stores tokens from the response headers, then overwrites every saved ID with what
	 * the response contains.
	 */
	public AuthenticateResponse authenticate(AuthenticateParams params) throws IOException
	{
		ContentResolver cr = mContext.getContentResolver();

		// Sent as assetIdentifier through the Asset field's serialized name.
		String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		String phoneNumber = params.phoneNumber;
		// Falls back to the device's own number when the caller passed null or an empty string.
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = DeviceInfo.phoneNumber(mContext);
		}

		Application application = new Application();
        // IDs saved by an earlier authenticate or ssoAuthenticate are sent back here. On a first
        // run they hold whatever UnifiedAccountSetting holds before any save.
        application.applicationId = (String)UnifiedAccountSetting.ApplicationId.getValue();
		application.packageName = mContext.getPackageName();
		application.version = AppResetter.getAppVersion(mContext);
		// The integer version code is sent as a string, e.g. 42 becomes "42".
		application.versionCode = Integer.toString(AppUtils.getAppVersionCode(mContext));
		application.handshakeToken = params.handshakeToken;

		// The extras maps in params must be non-null because isEmpty is called without a check. An
		// empty map leaves extras null.
		if (!params.applicationExtras.isEmpty()) {
			application.extras = params.applicationExtras;
		}

		Asset asset = new Asset();
		asset.assetId = (String)UnifiedAccountSetting.AssetId.getValue();
		asset.androidId = androidId;
		// May be null when the lookup fails; the request is still sent.
		asset.advertiserId = fetchAdvertisingId(mContext);
		asset.imei = DeviceInfo.imei(mContext);
		asset.phoneNumber = phoneNumber;
		asset.displayName = params.displayName;
		asset.make = Build.MANUFACTURER;
		asset.model = Build.MODEL;
		asset.os = "Android";
		asset.osVersion = Build.VERSION.RELEASE;
		asset.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
		// Locale.toString form, e.g. "en_US" for English in the United States.
		asset.locale = Locale.getDefault().toString();
		asset.application = application;
		if (!params.assetExtras.isEmpty()) {
			asset.extras = params.assetExtras;
		}

		Customer customer = new Customer();
		customer.customerId = (String)UnifiedAccountSetting.CustomerId.getValue();
		customer.identification = params.identification;
		customer.password = params.password;
		customer.asset = asset;
		if (!params.customerExtras.isEmpty()) {
			customer.extras = params.customerExtras;
		}

		Account account = new Account();
		account.accountId = (String)UnifiedAccountSetting.AccountId.getValue();
		account.customer = customer;
		if (!params.accountExtras.isEmpty()) {
			account.extras = params.accountExtras;
		}

		AuthenticateRequest requestBody = new AuthenticateRequest();
		requestBody.account = account;

		String url = ConfigManager.getInstance().getValue("UnifiedAuthenticateUrl", String.class, null);

		JsonRequest request = new JsonRequest();
		request.requestClass = AuthenticateRequest.class;

		// The raw-result handler is used instead of an envelope because both the body and the
		// response headers are needed, the headers for storeTokens.
		HttpResponse responseHandler = new HttpResponse();
		final List<Header> headers = new ArrayList<Header>();
		// params.type must be non-null; its toString becomes the request type sent to the server.
		headers.add(new BasicHeader("X-Renratro-RequestType", params.type.toString()));

		Gson gson = GsonProvider.createGsonBuilder().create();
		HttpResponse.Result result;
		Object response;
		try {
			result = performRequest(url, null, headers, requestBody, request, responseHandler);
			// The body is decoded here rather than by the handler so the same Result can still be
			// handed to storeTokens.
			response = gson.fromJson(new String(result.content), AuthenticateResponse.class);
		} catch (HttpStatusException ex) {
			HttpResponse.Result errorResult = (HttpResponse.Result)ex.getBody();
			Object errorResponse = gson.fromJson(new String(errorResult.content), AuthenticateResponse.class);
			throw new HttpStatusException(errorResult.statusCode, errorResponse);
		}

		// Runs before any ID is saved. If it throws, for example on a missing or unparsable expiry
		// header, none of the settings below are updated.
		storeTokens(result);

		AuthenticateResponse authResponse = (AuthenticateResponse)response;
		// Null-safe walk down the tree. A missing level makes every deeper value null, and each
		// setting below is then overwritten with null rather than kept.
		Account respAccount = authResponse != null ? authResponse.account : null;
		Customer respCustomer = respAccount != null ? respAccount.customer : null;
		Asset respAsset = respCustomer != null ? respCustomer.asset : null;
		Application respApplication = respAsset != null ? respAsset.application : null;

        UnifiedAccountSetting.AccountId.setValue(respAccount != null ? respAccount.accountId : null);
        // The ternary boxes the boolean. When the account is absent, the setting becomes a null
        // Boolean, not false.
        UnifiedAccountSetting.NewAccount.setValue(respAccount != null ? respAccount.newAccount : null);
		
        UnifiedAccountSetting.CustomerId.setValue(respCustomer != null ? respCustomer.customerId : null);

        UnifiedAccountSetting.AssetId.setValue(respAsset != null ? respAsset.assetId : null);
        UnifiedAccountSetting.NewAsset.setValue(respAsset != null ? respAsset.newAsset : null);
        UnifiedAccountSetting.ReportingId.setValue(respAsset != null ? respAsset.reportingId : null);
		
        UnifiedAccountSetting.ApplicationId.setValue(respApplication != null ? respApplication.applicationId : null);
        UnifiedAccountSetting.NewApplication.setValue(respApplication != null ? respApplication.newApplication : null);

        UnifiedAccountContract contract = respAccount != null ? respAccount.contract : null;
        // The whole contract object is saved, including null when the response carries none.
        UnifiedAccountSetting.Contract.setValue(contract);

		return authResponse;
	}

	/**
	 * Sends only the identification and phone number under FORGOT_USERNAME, with no device data,
	 * stored IDs or credentials. It saves no settings or tokens.
	 */
	public AuthenticateResponse forgotUsername(ForgotUsernameParams params) throws IOException
	{
		Asset asset = new Asset();
		asset.phoneNumber = params.phoneNumber;
		// An Application with every field unset is attached, so the asset level still carries an
		// application object.
		asset.application = new Application();

		Customer customer = new Customer();
		customer.identification = params.identification;
		customer.asset = asset;

		Account account = new Account();
		account.customer = customer;

		AuthenticateRequest requestBody = new AuthenticateRequest();
		requestBody.account = account;

		String url = ConfigManager.getInstance().getValue("UnifiedAuthenticateUrl", String.class, null);

		JsonRequest request = new JsonRequest();
		request.requestClass = AuthenticateRequest.class;

		ResponseEnvelope result = new ResponseEnvelope();
		// The envelope decodes a successful body straight into AuthenticateResponse.
		result.responseClass = AuthenticateResponse.class;
		final List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("X-Renratro-RequestType", "FORGOT_USERNAME"));

		// Unlike authenticate, a failed status propagates from performRequest as it was thrown,
		// without decoding the error body here.
		return (AuthenticateResponse)performRequest(url, null, headers, requestBody, request, result);
	}

	/**
	 * Same request as forgotUsername plus optional customer extras, sent under
	 * FORGOT_USERNAME_OTP_VALIDATE. params.extras must be non-null. No settings are saved.
	 */
	public AuthenticateResponse forgotUsernameOtpValidate(ForgotUsernameOtpParams params) throws IOException
	{
		Asset asset = new Asset();
		asset.phoneNumber = params.phoneNumber;
		asset.application = new Application();

		Customer customer = new Customer();
		customer.identification = params.identification;
		customer.asset = asset;
		if (!params.extras.isEmpty()) {
			customer.extras = params.extras;
		}

		Account account = new Account();
		account.customer = customer;

		AuthenticateRequest requestBody = new AuthenticateRequest();
		requestBody.account = account;

		String url = ConfigManager.getInstance().getValue("UnifiedAuthenticateUrl", String.class, null);

		JsonRequest request = new JsonRequest();
		request.requestClass = AuthenticateRequest.class;

		ResponseEnvelope result = new ResponseEnvelope();
		result.responseClass = AuthenticateResponse.class;
		final List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("X-Renratro-RequestType", "FORGOT_USERNAME_OTP_VALIDATE"));

		return (AuthenticateResponse)performRequest(url, null, headers, requestBody, request, result);
	}


	/**
	 * Sends the stored account, customer and asset IDs with the caller's credentials under SSO,
	 * then saves the returned IDs and contract like authenticate. It stores no tokens and no
	 * new-account, new-asset or new-application flags.
	 */
	public AuthenticateResponse ssoAuthenticate(SsoParams params) throws IOException
	{
        // No applicationId is sent, unlike authenticate, yet one is saved from the response below.
        Application application = new Application();
		application.packageName = mContext.getPackageName();
		application.version = AppResetter.getAppVersion(mContext);
		application.versionCode = Integer.toString(AppUtils.getAppVersionCode(mContext));
		application.handshakeToken = params.handshakeToken;

		// params.extras must be non-null; only a non-empty map is attached to the application.
		if (!params.extras.isEmpty()) {
			application.extras = params.extras;
		}

		Asset asset = new Asset();
		asset.assetId = (String)UnifiedAccountSetting.AssetId.getValue();
		asset.application = application;
        
		Customer customer = new Customer();
		customer.customerId = (String)UnifiedAccountSetting.CustomerId.getValue();
		customer.identification = params.identification;
		customer.password = params.password;
		customer.asset = asset;
		
		Account account = new Account();
		account.accountId = (String)UnifiedAccountSetting.AccountId.getValue();
		account.customer = customer;

		AuthenticateRequest requestBody = new AuthenticateRequest();
		requestBody.account = account;

		String url = ConfigManager.getInstance().getValue("UnifiedAuthenticateUrl", String.class, null);

		JsonRequest request = new JsonRequest();
		request.requestClass = AuthenticateRequest.class;

		ResponseEnvelope result = new ResponseEnvelope();
		result.responseClass = AuthenticateResponse.class;
		final List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("X-Renratro-RequestType", "SSO"));

		// executeRequest calls the base execute directly. That skips UnifiedRestClient's own
		// header additions, session attachment and 401/403 retry, and it does not go through this
		// class's execute override either.
		UnifiedRestClient restClient = new UnifiedRestClient(mContext);
		AuthenticateResponse authResponse = (AuthenticateResponse)restClient.executeRequest("POST", url, null, headers, requestBody, request, result);

		// As in authenticate, each missing level overwrites the saved IDs with null.
		Account respAccount = authResponse != null ? authResponse.account : null;
		Customer respCustomer = respAccount != null ? respAccount.customer : null;
		Asset respAsset = respCustomer != null ? respCustomer.asset : null;
		Application respApplication = respAsset != null ? respAsset.application : null;

        UnifiedAccountSetting.AccountId.setValue(respAccount != null ? respAccount.accountId : null);
        UnifiedAccountSetting.CustomerId.setValue(respCustomer != null ? respCustomer.customerId : null);
        UnifiedAccountSetting.AssetId.setValue(respAsset != null ? respAsset.assetId : null);
        UnifiedAccountSetting.ReportingId.setValue(respAsset != null ? respAsset.reportingId : null);
        UnifiedAccountSetting.ApplicationId.setValue(respApplication != null ? respApplication.applicationId : null);

        UnifiedAccountContract contract = respAccount != null ? respAccount.contract : null;
        UnifiedAccountSetting.Contract.setValue(contract);

		return authResponse;
	}
	
	/**
	 * Reads the ID and refresh tokens and their expiry headers from a response and saves all four
	 * settings. Each expiry is parsed by UtcDateFormat and stored as Date.getTime milliseconds
	 * since the epoch.
	 */
	public final void storeTokens(HttpResponse.Result result) {
		UtcDateFormat dateFormatter = new UtcDateFormat();
		
		String idToken = HeaderUtils.getHeader(result.headers, "X-Renratro-IdToken");
		// The parse result is dereferenced directly, so this needs the expiry header to be present
		// and parsable.
		Long idTokenExpiration = dateFormatter.parse(HeaderUtils.getHeader(result.headers, "X-Renratro-IdTokenExpires")).getTime();
		
		String refreshToken = HeaderUtils.getHeader(result.headers, "X-Renratro-RefreshToken");
		Long refreshTokenExpiration = dateFormatter.parse(HeaderUtils.getHeader(result.headers, "X-Renratro-RefreshTokenExpires")).getTime();

		UnifiedAccountSetting.IdToken.setValue(idToken);
		UnifiedAccountSetting.IdTokenExpiration.setValue(idTokenExpiration);
		UnifiedAccountSetting.RefreshToken.setValue(refreshToken);
        UnifiedAccountSetting.RefreshTokenExpiration.setValue(refreshTokenExpiration);
	}

    /**
     * Sends the phone number and device identifiers under MDN_OTP. Success is inferred only from
     * the absence of an HttpStatusException.
     */
    public OtpResponse requestOtp(OtpRequestParams params) throws IOException {

        Application application = new Application();
        application.packageName = mContext.getPackageName();

        Asset asset = new Asset();
        asset.phoneNumber = params.phoneNumber;
        asset.application = application;
        // Device identifiers are sent alongside the number; no stored IDs or credentials are
        // included.
        asset.androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        asset.advertiserId = fetchAdvertisingId(mContext);
        if (!params.extras.isEmpty()) {
            asset.extras = params.extras;
        }

        Customer customer = new Customer();
        customer.asset = asset;

        Account account = new Account();
        account.customer = customer;

        AuthenticateRequest requestBody = new AuthenticateRequest();
        requestBody.account = account;

        String url = ConfigManager.getInstance().getValue("UnifiedAuthenticateUrl", String.class, null);
        JsonRequest request = new JsonRequest();
        request.requestClass = AuthenticateRequest.class;
        HttpResponse responseHandler = new HttpResponse();
        final List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("X-Renratro-RequestType", "MDN_OTP"));
        try {
            performRequest(url, null, headers, requestBody, request, responseHandler);
            // A fresh OtpResponse with success true and null errors is returned. Whatever body the
            // server sent back is not read.
            OtpResponse response = new OtpResponse();
            response.success = true;
            return response;
        }
        catch (HttpStatusException ex) {
            HttpResponse.Result errorResult = (HttpResponse.Result)ex.getBody();
            String body = new String(errorResult.content);

            OtpResponse response = GsonProvider.createGsonBuilder().create().fromJson(body, OtpResponse.class);
            throw new HttpStatusException(errorResult.statusCode, response);
        }

    }

    /**
     * The Play services lookup blocks and throws in several cases, including when called on the
     * main thread. Every exception is logged and turned into null, so callers always get a value
     * or null.
     */
    public final String fetchAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (Exception e) {
            LOG.error("error fetching the advertising id", e);
            return null;
        }
    }

}
