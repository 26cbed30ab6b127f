/*
 * A plain data holder with public fields and no logic. Callers set only the fields a given call
 * needs; the nested types give shape to the devices array and the send method.
 */
package com.renratro.android.home.account.model;

/**
 * Body of every provisioning call. Field names are the JSON keys; fields left null are not sent.
 */
public class ProvisionRequest
{
    public String mdn;
    public String emailId;
    public String password;
    public String otp;
    /**
     * Holds the verification code the user entered; codeType says what the code is for.
     */
    public String code;
    /**
     * "RESET" when the verification code is for a password reset.
     */
    public String codeType;
    /**
     * How the server should deliver a verification code.
     */
    public SendMethod sendMethod;
    public String socialLoginType;
    public AdditionalPreferences additionalPreferences;
    /**
     * An array, so one request can carry several devices, each with its own ids and app details.
     */
    public Device[] devices;
    public String uniqueId;
    public String carrierId;
    public String locale;
    public String programName;

    public enum SendMethod
    {
        SMS,
        Email
    }

    /**
     * Account preferences sent with the request; the app sends none of its own, so it goes out as
     * an empty object.
     */
    public static class AdditionalPreferences
    {
    }

    /**
     * The device being provisioned.
     */
    public static class Device
    {
        public String hardwareId;
        public String duid;
        public String displayName;
        public ApplicationDetails applicationDetails;

        /**
         * Nested in each device entry. It says which app build and OS type the device runs.
         */
        public static class ApplicationDetails
        {
            public String appVersion;
            public String appType;
            public String deviceOsType;
        }
    }
}
