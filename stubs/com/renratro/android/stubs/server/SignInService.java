package com.renratro.android.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renratro.android.stubs.server.BackendServer.CodeResult;
import com.renratro.android.stubs.server.BackendServer.Request;
import com.renratro.android.stubs.server.BackendServer.Response;
import com.renratro.android.stubs.server.BackendServer.Token;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * Plain stand-ins of the sign-in services, with answers built from the requests:
 * <ul>
 * <li>the provisioning API (sign up, code check, sign in, codes, Facebook and ID-service
 * provisioning), which gives a device an id and a password guid, and the auth token service that
 * takes them for the account's auth token;</li>
 * <li>the ID service, which signs a user in with a code sent by email or to a phone and answers
 * with a JWT access token;</li>
 * <li>the unified account, one authenticate url whose X-Renratro-RequestType header names the
 * step, with its session refresh. Its id token is the account's auth token, for the account of
 * its customer id.</li>
 * </ul>
 * Users are kept in memory. Codes go through BackendServer.sendCode, as if texted or mailed.
 */
public class SignInService {

    public static final long AUTH_TOKEN_LIFETIME_MILLIS = TimeUnit.HOURS.toMillis(1);
    public static final long REFRESH_TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(30);
    public static final String TOKEN_ID_ACCESS = "id-access";
    public static final String TOKEN_ID_REFRESH = "id-refresh";
    public static final String TOKEN_UNIFIED_REFRESH = "unified-refresh";

    public final BackendServer server;

    // Provisioning API
    public final Map<String, User> usersByEmail = new HashMap<>();
    public final Map<String, User> usersByMdn = new HashMap<>();
    public final Map<String, Device> devices = new HashMap<>();

    // ID service
    public final Map<String, Identity> identities = new HashMap<>();
    public final Map<String, Transaction> transactions = new HashMap<>();

    // Unified account
    public final Map<String, UnifiedAccount> unifiedByCustomer = new HashMap<>();
    public final Map<String, UnifiedAccount> unifiedByEmail = new HashMap<>();
    public final Map<String, UnifiedAccount> unifiedByPhone = new HashMap<>();

    public static final class User {
        public final String accountId;
        public final String externalReferenceId = UUID.randomUUID().toString();
        public String email;
        public String mdn;
        public String password;
        public boolean verified;
        /**
         * Made through Facebook, so it has no password.
         */
        public boolean social;

        public User(String accountId) {
            this.accountId = accountId;
        }
    }

    public static final class Device {
        public final String deviceId;
        public final String accountId;
        public final String hardwareId;
        public String passwordGuid;

        public Device(String deviceId, String accountId, String hardwareId) {
            this.deviceId = deviceId;
            this.accountId = accountId;
            this.hardwareId = hardwareId;
        }
    }

    public static final class Identity {
        public final String id;
        public String email;
        public String mdn;

        public Identity(String id) {
            this.id = id;
        }
    }

    public static final class Transaction {
        public final String destination;
        public final boolean mdn;
        /**
         * The user already signed in whose phone the code checks, or null.
         */
        public final String identityId;

        public Transaction(String destination, boolean mdn, String identityId) {
            this.destination = destination;
            this.mdn = mdn;
            this.identityId = identityId;
        }
    }

    public static final class UnifiedAccount {
        public final String accountId;
        public final String customerId;
        public final Map<String, UnifiedAsset> assets = new HashMap<>();
        public String email;
        public String phone;
        public String password;
        /**
         * True until the first answer, which tells the app the account is new.
         */
        public boolean fresh = true;

        public UnifiedAccount(String accountId, String customerId) {
            this.accountId = accountId;
            this.customerId = customerId;
        }
    }

    public static final class UnifiedAsset {
        public final String assetId;
        public final String reportingId = UUID.randomUUID().toString();
        public final String androidId;
        public final Map<String, UnifiedApplication> applications = new HashMap<>();

        public UnifiedAsset(String assetId, String androidId) {
            this.assetId = assetId;
            this.androidId = androidId;
        }
    }

    public static final class UnifiedApplication {
        public final String applicationId;
        public final String packageName;
        /**
         * Signed on through SSO, whose answer the app keeps no refresh token of.
         */
        public boolean singleSignOn;

        public UnifiedApplication(String applicationId, String packageName) {
            this.applicationId = applicationId;
            this.packageName = packageName;
        }
    }

    public SignInService(BackendServer server) {
        this.server = server;
        server.route("POST", "/provision/signup", this::signUp);
        server.route("POST", "/provision/signin", this::signIn);
        server.route("POST", "/provision/otp/validate", this::validateCode);
        server.route("POST", "/provision/otp/request", this::requestCode);
        server.route("POST", "/provision/social", this::provisionSocial);
        server.route("POST", "/provision/persona", this::provisionPersona);
        server.route("POST", "/auth/token", this::authToken);
        server.route("GET", "/auth/presignup", this::preSignUpToken);
        server.route("POST", "/id/otp/send", this::sendIdCode);
        server.route("POST", "/id/otp/verify", this::verifyIdCode);
        server.route("POST", "/id/token/refresh", this::refreshIdToken);
        server.openRoute("POST", "/unified/authenticate", this::authenticate);
        server.openRoute("POST", "/unified/authenticate/refresh", this::refreshSession);
    }

    // Provisioning API

    /**
     * A new user, {emailId, mdn, password, sendMethod}, who is set up once the code sent is
     * checked. An address or number in use is refused.
     */
    public Response signUp(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        String email = BackendServer.normalizeDestination(BackendServer.string(body, "emailId"));
        String mdn = BackendServer.normalizeMdn(BackendServer.string(body, "mdn"));
        if (mdn == null) {
            return provisionError(400, "InvalidMDN");
        }
        if (BackendServer.isEmpty(email) || BackendServer.isEmpty(BackendServer.string(body, "password"))) {
            return provisionError(400, "UserDataNotFound");
        }
        User byEmail = usersByEmail.get(email);
        User byMdn = usersByMdn.get(mdn);
        if (byEmail != null && byEmail.social) {
            return provisionError(409, "ALREADY_PROVISIONED_SOCIAL");
        }
        if ((byEmail != null && byEmail.verified) || (byMdn != null && byMdn.verified)) {
            return provisionError(409, "AccountAlreadyProvisioned");
        }
        User user = new User(server.nextId());
        user.email = email;
        user.mdn = mdn;
        user.password = BackendServer.string(body, "password");
        usersByEmail.put(email, user);
        usersByMdn.put(mdn, user);
        server.sendCode(codeDestination(body, user));
        return Response.json(200, provisionAnswer(user, "NewUser", null));
    }

    /**
     * Signs in with the password, or with a code and a new password after a reset. A user who has
     * not checked the sign-up code yet gets a new one.
     */
    public Response signIn(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        User user = findUser(body);
        if (user == null) {
            return provisionError(404, "UserDataNotFound");
        }
        if (user.social) {
            return provisionError(409, "ALREADY_PROVISIONED_SOCIAL");
        }
        String otp = BackendServer.string(body, "otp");
        String password = BackendServer.string(body, "password");
        if (!BackendServer.isEmpty(otp)) {
            if (!checkUserCode(user, otp)) {
                return provisionError(400, "ValidationCodeNotFound");
            }
            user.verified = true;
            if (!BackendServer.isEmpty(password)) {
                user.password = password;
            }
        } else if (password == null || !password.equals(user.password)) {
            return provisionError(403, "IncorrectPassword");
        } else if (!user.verified) {
            server.sendCode(codeDestination(body, user));
            return Response.json(200, provisionAnswer(user, "NewUser", null));
        }
        return Response.json(200, provisionAnswer(user, "Success", registerDevice(user, body)));
    }

    /**
     * Checks the code, {emailId or mdn, otp}, and sets the device up.
     */
    public Response validateCode(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        User user = findUser(body);
        if (user == null) {
            return provisionError(404, "UserDataNotFound");
        }
        if (!checkUserCode(user, BackendServer.string(body, "otp"))) {
            return provisionError(400, "ValidationCodeNotFound");
        }
        boolean wasNew = !user.verified;
        user.verified = true;
        return Response.json(200, provisionAnswer(user, wasNew ? "NewUser" : "ExistingUser", registerDevice(user, body)));
    }

    /**
     * Sends a code again, or with codeType RESET one to reset the password with.
     */
    public Response requestCode(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        User user = findUser(body);
        boolean reset = "RESET".equals(BackendServer.string(body, "codeType"));
        if (user == null || (reset && !user.verified)) {
            return provisionError(404, "UserDataNotFound");
        }
        if (user.social) {
            return provisionError(409, "ALREADY_PROVISIONED_SOCIAL");
        }
        server.sendCode(codeDestination(body, user));
        return Response.json(200, provisionAnswer(user, "Success", null));
    }

    /**
     * Sets a device up with a Facebook access token in the AccessToken header. Facebook cannot be
     * asked here, so the token is taken as it is and the user is the one of the email address
     * Facebook gave the app.
     */
    public Response provisionSocial(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        if (BackendServer.isEmpty(request.header("AccessToken"))) {
            return provisionError(403, "Unknown");
        }
        String email = BackendServer.normalizeDestination(BackendServer.string(body, "emailId"));
        if (BackendServer.isEmpty(email)) {
            return provisionError(400, "UserDataNotFound");
        }
        User user = usersByEmail.get(email);
        if (user != null && !user.social) {
            return provisionError(409, "AccountAlreadyProvisioned");
        }
        boolean created = user == null;
        if (created) {
            user = new User(server.nextId());
            user.email = email;
            user.social = true;
            user.verified = true;
            usersByEmail.put(email, user);
        }
        return Response.json(200, provisionAnswer(user, created ? "NewUser" : "ExistingUser", registerDevice(user, body)));
    }

    /**
     * Sets a device up for the user of an ID-service access token, sent as Renratro-AccessToken
     * (or AccessToken while Facebook login is on): the account of the token's email address and
     * phone, made on first use. A token that is not live is answered with 403 and no status.
     */
    public Response provisionPersona(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        String tokenValue = request.header("Renratro-AccessToken");
        if (tokenValue == null) {
            tokenValue = request.header("AccessToken");
        }
        Token token = server.token(tokenValue, TOKEN_ID_ACCESS);
        if (token == null) {
            return Response.json(403, BackendServer.error("Forbidden", "The access token is not valid"));
        }
        Identity identity = identities.get(token.subject);
        User user = identity.email != null ? usersByEmail.get(identity.email) : null;
        if (user == null && identity.mdn != null) {
            user = usersByMdn.get(identity.mdn);
        }
        boolean created = user == null;
        if (created) {
            user = new User(server.nextId());
            user.verified = true;
        }
        if (identity.email != null && user.email == null) {
            user.email = identity.email;
            usersByEmail.put(user.email, user);
        }
        if (identity.mdn != null && user.mdn == null) {
            user.mdn = identity.mdn;
            usersByMdn.put(user.mdn, user);
        }
        return Response.json(200, provisionAnswer(user, created ? "NewUser" : "ExistingUser", registerDevice(user, body)));
    }

    /**
     * The account's auth token for a device, {user: deviceId, password: devicePasswordGuid}. An
     * unknown device or an old guid is answered without a token, as the app expects.
     */
    public Response authToken(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        Device device = devices.get(String.valueOf(BackendServer.string(body, "user")));
        JsonObject answer = new JsonObject();
        if (device == null || !device.passwordGuid.equals(BackendServer.string(body, "password"))) {
            answer.addProperty("status", "DATA_NOT_FOUND");
            return Response.json(200, answer);
        }
        String token = server.issueToken(BackendServer.TOKEN_AUTH, device.accountId, AUTH_TOKEN_LIFETIME_MILLIS);
        answer.addProperty("accountId", device.accountId);
        answer.addProperty("deviceId", device.deviceId);
        answer.addProperty("authToken", token);
        answer.addProperty("expirationTime", server.tokens.get(token).expires);
        answer.addProperty("status", "OK");
        return Response.json(200, answer);
    }

    /**
     * A token for the analytics of a device that is not set up yet, sent with its uniqueId header.
     */
    public Response preSignUpToken(Request request, Matcher match) {
        String subject = request.header("uniqueId") != null ? request.header("uniqueId") : request.remoteAddress;
        String token = server.issueToken(BackendServer.TOKEN_PRE_SIGN_UP, subject, AUTH_TOKEN_LIFETIME_MILLIS);
        JsonObject answer = new JsonObject();
        answer.addProperty("authToken", token);
        answer.addProperty("expiration", server.tokens.get(token).expires);
        return Response.json(200, answer);
    }

    public final User findUser(JsonObject body) {
        String email = BackendServer.normalizeDestination(BackendServer.string(body, "emailId"));
        User user = BackendServer.isEmpty(email) ? null : usersByEmail.get(email);
        if (user == null) {
            String mdn = BackendServer.normalizeMdn(BackendServer.string(body, "mdn"));
            user = mdn != null ? usersByMdn.get(mdn) : null;
        }
        return user;
    }

    /**
     * The code goes by email when asked, or when there is no phone number.
     */
    public static String codeDestination(JsonObject body, User user) {
        return "Email".equals(BackendServer.string(body, "sendMethod")) || user.mdn == null ? user.email : user.mdn;
    }

    /**
     * A code may have gone to either the email address or the phone.
     */
    public final boolean checkUserCode(User user, String otp) {
        return (user.mdn != null && server.checkCode(user.mdn, otp, true) == CodeResult.VALID)
                || (user.email != null && server.checkCode(user.email, otp, true) == CodeResult.VALID);
    }

    /**
     * The device of the request's first hardware id, with a new password guid; its id stays the
     * same each time that device is set up again.
     */
    public final Device registerDevice(User user, JsonObject body) {
        JsonArray sent = BackendServer.array(body, "devices");
        String hardwareId = sent.size() > 0 ? BackendServer.string(CloudService.asObject(sent.get(0)), "hardwareId") : null;
        Device device = null;
        for (Device known : devices.values()) {
            if (known.accountId.equals(user.accountId) && String.valueOf(known.hardwareId).equals(String.valueOf(hardwareId))) {
                device = known;
            }
        }
        if (device == null) {
            device = new Device(server.nextId(), user.accountId, hardwareId);
            devices.put(device.deviceId, device);
        }
        device.passwordGuid = UUID.randomUUID().toString();
        return device;
    }

    /**
     * With a device, the device is set up; without, a code has been sent.
     */
    public static JsonObject provisionAnswer(User user, String status, Device device) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("emailId", user.email);
        answer.addProperty("mdn", user.mdn);
        answer.addProperty("otpSent", device == null ? "true" : "false");
        answer.addProperty("subscriptionType", CloudService.PLAN_NAME);
        answer.addProperty("storageDisplayName", CloudService.planDisplayName());
        if (device != null) {
            answer.addProperty("accountId", user.accountId);
            answer.addProperty("deviceId", device.deviceId);
            answer.addProperty("devicePasswordGuid", device.passwordGuid);
            answer.addProperty("externalReferenceId", user.externalReferenceId);
        }
        return answer;
    }

    public static Response provisionError(int status, String provisionStatus) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", provisionStatus);
        return Response.json(status, answer);
    }

    // ID service

    /**
     * Sends a code to {email} or {mdn}. A phone code asked for with a live access token adds the
     * phone to that token's user.
     */
    public Response sendIdCode(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        String email = BackendServer.normalizeDestination(BackendServer.string(body, "email"));
        String mdn = BackendServer.normalizeMdn(BackendServer.string(body, "mdn"));
        if ((email == null) == (mdn == null)) {
            return Response.json(400, idAnswer("bad-request", null));
        }
        Token token = server.token(request.header("Renratro-AccessToken"), TOKEN_ID_ACCESS);
        Transaction transaction = new Transaction(email != null ? email : mdn, mdn != null, token != null ? token.subject : null);
        String transactionId = UUID.randomUUID().toString();
        transactions.put(transactionId, transaction);
        server.sendCode(transaction.destination);
        JsonObject answer = idAnswer("sent", null);
        answer.addProperty("transactionId", transactionId);
        return Response.json(200, answer);
    }

    /**
     * Checks the code of a transaction, {transactionId, value}: "valid" with the user's tokens,
     * "invalid", or "max-attempts" after the third wrong one; "expired" when the transaction is
     * gone.
     */
    public Response verifyIdCode(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        String transactionId = String.valueOf(BackendServer.string(body, "transactionId"));
        Transaction transaction = transactions.get(transactionId);
        if (transaction == null) {
            return Response.json(200, idAnswer("expired", null));
        }
        CodeResult result = server.checkCode(transaction.destination, BackendServer.string(body, "value"), true);
        if (result == CodeResult.WRONG) {
            return Response.json(200, idAnswer("invalid", null));
        }
        transactions.remove(transactionId);
        if (result != CodeResult.VALID) {
            return Response.json(200, idAnswer(result == CodeResult.LOCKED ? "max-attempts" : "expired", null));
        }

        Identity identity = transaction.identityId != null ? identities.get(transaction.identityId) : null;
        for (Identity known : identities.values()) {
            if (identity == null && transaction.destination.equals(transaction.mdn ? known.mdn : known.email)) {
                identity = known;
            }
        }
        if (identity == null) {
            identity = new Identity(server.nextId());
            identities.put(identity.id, identity);
        }
        if (transaction.mdn) {
            identity.mdn = transaction.destination;
        } else {
            identity.email = transaction.destination;
        }
        return Response.json(200, idAnswer("valid", identity));
    }

    /**
     * A new access token for {refreshToken}, in the token service's own names; the refresh token
     * stays the same.
     */
    public Response refreshIdToken(Request request, Matcher match) {
        String refreshToken = BackendServer.string(request.jsonObject(), "refreshToken");
        Token token = server.token(refreshToken, TOKEN_ID_REFRESH);
        if (token == null) {
            return Response.json(403, BackendServer.error("invalid_grant", "The refresh token is not valid"));
        }
        String accessToken = accessToken(token.subject);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("id_token", accessToken);
        answer.addProperty("refresh_token", refreshToken);
        return Response.json(200, answer);
    }

    public final JsonObject idAnswer(String code, Identity identity) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        if (identity != null) {
            answer.addProperty("accessToken", accessToken(identity.id));
            answer.addProperty("refreshToken", server.issueToken(TOKEN_ID_REFRESH, identity.id, REFRESH_TOKEN_LIFETIME_MILLIS));
        }
        return answer;
    }

    /**
     * A JWT whose body names the user and, as "exp":, the expiry in epoch seconds. The parts are in
     * plain Base64, which is what the app decodes them with.
     */
    public final String accessToken(String identityId) {
        long expires = System.currentTimeMillis() + AUTH_TOKEN_LIFETIME_MILLIS;
        // The JWT format encodes its parts in base64url, with '-' and '_' in place of '+' and '/'.
        // This encoder uses the standard alphabet with padding dropped, so wherever the encoded
        // bytes produce '+' or '/', the token differs from a real JWT and a strict base64url
        // decoder will reject it.
        Base64.Encoder encoder = Base64.getEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(String.format(Locale.US, "{\"sub\":\"%s\",\"exp\":%d,\"jti\":\"%s\"}",
                identityId, TimeUnit.MILLISECONDS.toSeconds(expires), server.randomId(8)).getBytes(StandardCharsets.UTF_8));
        String token = header + "." + payload + "." + encoder.encodeToString(server.hmac(header + "." + payload));
        return server.registerToken(token, TOKEN_ID_ACCESS, identityId, expires);
    }

    // Unified account

    /**
     * One url for every step; the X-Renratro-RequestType header names it and the body is
     * {account: {customer: {identification, password, params, asset: {phoneNumber, params,
     * application: {...}}}}}. A refusal is {errors: [{code, message}]} with the code the app shows
     * a message for.
     */
    public Response authenticate(Request request, Matcher match) {
        String type = String.valueOf(request.header("X-Renratro-RequestType"));
        JsonObject account = BackendServer.object(request.jsonObject(), "account");
        JsonObject customer = BackendServer.object(account, "customer");
        JsonObject asset = BackendServer.object(customer, "asset");
        JsonObject application = BackendServer.object(asset, "application");
        // The identification is an email address, or on the forgotten-login steps it may be the
        // phone number the user remembers.
        String identification = BackendServer.string(customer, "identification");
        String email = identification != null && identification.indexOf('@') >= 0
                ? BackendServer.normalizeDestination(identification) : null;
        String phone = BackendServer.normalizeMdn(BackendServer.string(asset, "phoneNumber"));
        String password = BackendServer.string(customer, "password");
        String emailCode = BackendServer.string(BackendServer.object(customer, "params"), "EmailCode");
        UnifiedAccount user = email != null ? unifiedByEmail.get(email) : null;
        UnifiedAccount remembered = user != null ? user
                : unifiedByPhone.get(String.valueOf(phone != null ? phone : BackendServer.normalizeMdn(identification)));

        switch (type) {
            case "MDN_OTP":
                if (phone == null) {
                    return unifiedError(400, 51062, "PHONE_NUMBER_INVALID");
                }
                server.sendCode(phone);
                JsonObject sent = new JsonObject();
                sent.addProperty("success", true);
                return Response.json(200, sent);

            case "MDN_OTP_VALIDATE":
                if (phone == null) {
                    return unifiedError(400, 51062, "PHONE_NUMBER_INVALID");
                }
                String phoneCode = BackendServer.string(BackendServer.object(asset, "params"), "OTPCode");
                CodeResult phoneResult = server.checkCode(phone, phoneCode, true);
                if (phoneResult != CodeResult.VALID) {
                    return codeError(phoneResult, 51004, "OTP_INVALID");
                }
                user = unifiedByPhone.get(phone);
                if (user == null) {
                    if (email != null && unifiedByEmail.containsKey(email)) {
                        return unifiedError(409, 51015, "EMAIL_ALREADY_USED");
                    }
                    user = createUnified(email, phone, password);
                }
                return session(user, asset, application, false);

            case "EMAIL":
                if (user == null || email == null) {
                    return unifiedError(404, 51010, "ACCOUNT_NOT_FOUND");
                }
                if (user.password == null || !user.password.equals(password)) {
                    return unifiedError(403, 51008, "PASSWORD_MISMATCH");
                }
                return session(user, asset, application, false);

            case "CHANGE_PASSWORD_OTP_VALIDATE":
                user = remembered;
                if (user == null || user.email == null) {
                    return unifiedError(404, 51010, "ACCOUNT_NOT_FOUND");
                }
                CodeResult changeResult = server.checkCode(user.email, emailCode, true);
                if (changeResult != CodeResult.VALID) {
                    return codeError(changeResult, 51033, "EMAIL_CODE_INVALID");
                }
                if (BackendServer.isEmpty(password)) {
                    return unifiedError(400, 51008, "PASSWORD_REQUIRED");
                }
                user.password = password;
                return session(user, asset, application, false);

            case "FORGOT_USERNAME":
            case "FORGOT_USERNAME_OTP_VALIDATE":
                user = remembered;
                if (user == null || user.email == null) {
                    return unifiedError(404, 51017, "ACCOUNT_NOT_FOUND");
                }
                if (type.equals("FORGOT_USERNAME")) {
                    server.sendCode(user.email);
                } else {
                    // The code stays valid, since the password change that follows sends it again.
                    CodeResult forgotResult = server.checkCode(user.email, emailCode, false);
                    if (forgotResult != CodeResult.VALID) {
                        return codeError(forgotResult, 51033, "EMAIL_CODE_INVALID");
                    }
                }
                return Response.json(200, accountJson(user, null, null));

            case "SSO":
                // With an email address it signs up or in; without, the stored ids name the account.
                if (email != null) {
                    if (user == null) {
                        user = createUnified(email, null, password);
                    } else if (user.password == null || !user.password.equals(password)) {
                        return unifiedError(403, 51008, "PASSWORD_MISMATCH");
                    }
                } else {
                    user = unifiedByCustomer.get(String.valueOf(BackendServer.string(customer, "customerId")));
                    if (user == null) {
                        return unifiedError(404, 51010, "ACCOUNT_NOT_FOUND");
                    }
                }
                return session(user, asset, application, true);

            default:
                return unifiedError(400, 400, "Unknown request type " + type);
        }
    }

    /**
     * A new id token for the stored refresh token (X-Renratro-RefreshToken) of the account named
     * in the body. An application signed on through SSO has no refresh token stored, since the app
     * keeps none from that answer, so there the ids of its asset and application are taken as its
     * proof.
     */
    public Response refreshSession(Request request, Matcher match) {
        JsonObject account = BackendServer.object(request.jsonObject(), "account");
        JsonObject customer = BackendServer.object(account, "customer");
        JsonObject asset = BackendServer.object(customer, "asset");
        UnifiedAccount user = unifiedByCustomer.get(String.valueOf(BackendServer.string(customer, "customerId")));
        String refreshValue = request.header("X-Renratro-RefreshToken");
        Token refreshToken = server.token(refreshValue, TOKEN_UNIFIED_REFRESH);

        boolean accepted = user != null && refreshToken != null && refreshToken.subject.equals(user.customerId);
        if (!accepted && user != null && BackendServer.isEmpty(refreshValue)) {
            UnifiedAsset knownAsset = user.assets.get(String.valueOf(BackendServer.string(asset, "assetId")));
            UnifiedApplication knownApplication = knownAsset != null ? knownAsset.applications.get(
                    String.valueOf(BackendServer.string(BackendServer.object(asset, "application"), "applicationId"))) : null;
            accepted = knownApplication != null && knownApplication.singleSignOn;
        }
        if (!accepted) {
            return unifiedError(403, 403, "REFRESH_TOKEN_INVALID");
        }
        if (refreshToken == null) {
            refreshValue = server.issueToken(TOKEN_UNIFIED_REFRESH, user.customerId, REFRESH_TOKEN_LIFETIME_MILLIS);
        }
        JsonObject answer = new JsonObject();
        JsonObject answerAccount = new JsonObject();
        answerAccount.addProperty("accountId", user.accountId);
        answer.add("account", answerAccount);
        return withTokens(Response.json(200, answer), user, refreshValue);
    }

    public final UnifiedAccount createUnified(String email, String phone, String password) {
        UnifiedAccount user = new UnifiedAccount(server.nextId(), server.nextId());
        user.email = email;
        user.phone = phone;
        user.password = password;
        unifiedByCustomer.put(user.customerId, user);
        if (email != null) {
            unifiedByEmail.put(email, user);
        }
        if (phone != null) {
            unifiedByPhone.put(phone, user);
        }
        return user;
    }

    /**
     * Signs the app in: the asset is found by its id or its Android id, the application by its id
     * or its package, each made when new; the tokens go in the answer's headers.
     */
    public final Response session(UnifiedAccount user, JsonObject asset, JsonObject application, boolean singleSignOn) {
        boolean newAsset = false;
        boolean newApplication = false;
        String androidId = BackendServer.string(asset, "assetIdentifier");
        UnifiedAsset knownAsset = user.assets.get(String.valueOf(BackendServer.string(asset, "assetId")));
        for (UnifiedAsset candidate : user.assets.values()) {
            if (knownAsset == null && androidId != null && androidId.equals(candidate.androidId)) {
                knownAsset = candidate;
            }
        }
        if (knownAsset == null) {
            knownAsset = new UnifiedAsset(server.nextId(), androidId);
            user.assets.put(knownAsset.assetId, knownAsset);
            newAsset = true;
        }
        String packageName = BackendServer.string(application, "packageName");
        String applicationId = String.valueOf(BackendServer.string(application, "applicationId"));
        UnifiedApplication knownApplication = knownAsset.applications.get(applicationId);
        for (UnifiedApplication candidate : knownAsset.applications.values()) {
            if (knownApplication == null && packageName != null && packageName.equals(candidate.packageName)) {
                knownApplication = candidate;
            }
        }
        if (knownApplication == null) {
            knownApplication = new UnifiedApplication(server.nextId(), packageName);
            knownAsset.applications.put(knownApplication.applicationId, knownApplication);
            newApplication = true;
        }
        knownApplication.singleSignOn |= singleSignOn;

        JsonObject answer = accountJson(user, knownAsset, knownApplication);
        JsonObject answerAsset = answer.getAsJsonObject("account").getAsJsonObject("customer").getAsJsonObject("asset");
        answerAsset.addProperty("newAsset", newAsset);
        answerAsset.getAsJsonObject("application").addProperty("newApplication", newApplication);
        user.fresh = false;
        String refreshToken = server.issueToken(TOKEN_UNIFIED_REFRESH, user.customerId, REFRESH_TOKEN_LIFETIME_MILLIS);
        return withTokens(Response.json(200, answer), user, refreshToken);
    }

    /**
     * The id token is the account's auth token for the customer's files.
     */
    public final Response withTokens(Response response, UnifiedAccount user, String refreshToken) {
        String idToken = server.issueToken(BackendServer.TOKEN_AUTH, user.customerId, AUTH_TOKEN_LIFETIME_MILLIS);
        return response.header("X-Renratro-IdToken", idToken)
                .header("X-Renratro-IdTokenExpires", BackendServer.utc(server.tokens.get(idToken).expires))
                .header("X-Renratro-RefreshToken", refreshToken)
                .header("X-Renratro-RefreshTokenExpires", BackendServer.utc(server.tokens.get(refreshToken).expires));
    }

    public static JsonObject accountJson(UnifiedAccount user, UnifiedAsset asset, UnifiedApplication application) {
        JsonObject customer = new JsonObject();
        customer.addProperty("customerId", user.customerId);
        customer.addProperty("newCustomer", user.fresh);
        customer.addProperty("identification", user.email);
        if (asset != null) {
            JsonObject answerApplication = new JsonObject();
            answerApplication.addProperty("applicationId", application.applicationId);
            answerApplication.addProperty("packageName", application.packageName);
            JsonObject answerAsset = new JsonObject();
            answerAsset.addProperty("assetId", asset.assetId);
            answerAsset.addProperty("universalId", asset.reportingId);
            answerAsset.add("application", answerApplication);
            customer.add("asset", answerAsset);
        }
        // Every account has the one plan, which the app keeps as the account's plan name.
        JsonObject contract = new JsonObject();
        contract.addProperty("type", CloudService.PLAN_NAME);
        JsonObject account = new JsonObject();
        account.addProperty("accountId", user.accountId);
        account.addProperty("newAccount", user.fresh);
        account.add("customer", customer);
        account.add("contract", contract);
        JsonObject answer = new JsonObject();
        answer.add("account", account);
        return answer;
    }

    /**
     * A code that expired (or was never sent) is 51056; a wrong one has the step's own code.
     */
    public static Response codeError(CodeResult result, int wrongCode, String wrongMessage) {
        return result == CodeResult.NONE ? unifiedError(400, 51056, "OTP_EXPIRED") : unifiedError(400, wrongCode, wrongMessage);
    }

    public static Response unifiedError(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return Response.json(status, answer);
    }
}
