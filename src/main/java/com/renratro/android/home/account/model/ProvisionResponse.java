/*
 * Holds a provisioning reply as plain string fields plus one typed status. Status is an interface,
 * and the Type enum is its only implementation here. The JsonAdapter annotation makes Gson read
 * the status through Status.Adapter, which matches the text to a Type ignoring case and falls back
 * to Unknown. On the way out, the adapter writes the constant name.
 */
package com.renratro.android.home.account.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reply of every provisioning call, on success and, as the error body, on failure.
 */
public class ProvisionResponse
{
    /**
     * Null when the reply carries no status or a JSON null. Callers comparing against the Type
     * constants with == must allow for that.
     */
    public Status status;
    public String accountId;
    public String deviceId;
    public String devicePasswordGuid;
    public String externalReferenceId;
    public String emailId;
    public String mdn;
    /**
     * "true" when a verification code was sent and the user must enter it before sign-in
     * completes.
     */
    public String otpSent;
    public String subscriptionType;
    public String storageDisplayName;

    /**
     * The outcome the server reports. Every outcome is a Type constant, so screens compare the
     * status with == against them.
     */
    @JsonAdapter(Status.Adapter.class)
    public interface Status
    {
        /**
         * For the Type constants this is false only for Success, NewUser and ExistingUser.
         */
        boolean isError();

        /**
         * The status text as the server sends it.
         */
        String getValue();

        /**
         * Each constant carries its own error flag, set once in the constructor.
         */
        enum Type implements Status
        {
            /**
             * Success outcomes. A status whose text starts with "New" marks a new user.
             */
            Success(false),
            NewUser(false),
            ExistingUser(false),

            InvalidMDN(true),
            AccountAlreadyProvisioned(true),
            IncorrectPassword(true),
            UserDataNotFound(true),
            ValidationCodeNotFound(true),
            Blocked(true),
            ALREADY_PROVISIONED_SOCIAL(true),

            /**
             * Any status text the app does not know. It counts as an error, so nothing from such a
             * reply is stored.
             */
            Unknown(true);

            public final boolean error;

            Type(boolean error)
            {
                this.error = error;
            }

            @Override
            public boolean isError()
            {
                return error;
            }

            @Override
            public String getValue()
            {
                // Returns the constant name, not the text received. For example, "newuser" from
                // the server is read as NewUser and written back as "NewUser".
                return name();
            }
        }

        /**
         * Reads the status text into its Type, ignoring case.
         */
        final class Adapter extends TypeAdapter<Status>
        {
            @Override
            public void write(JsonWriter out, Status status) throws IOException
            {
                // A null status is written as a JSON null, which read turns back into null.
                if (status == null)
                {
                    out.nullValue();
                }
                else
                {
                    out.value(status.getValue());
                }
            }

            @Override
            public Status read(JsonReader in) throws IOException
            {
                // The null token must be consumed with nextNull before returning. Otherwise the
                // reader would still be on it and the next read in the reply would fail.
                if (in.peek() == JsonToken.NULL)
                {
                    in.nextNull();
                    return null;
                }

                String value = in.nextString();
                // Walks values() in declaration order and returns the first match. No two names
                // differ only by case, so at most one matches. For example, "invalidmdn" gives
                // InvalidMDN and "already_provisioned_social" gives ALREADY_PROVISIONED_SOCIAL.
                for (Type type : Type.values())
                {
                    if (type.name().equalsIgnoreCase(value))
                    {
                        return type;
                    }
                }
                // Unmatched text lands here instead of throwing, so a status the app does not know
                // cannot break parsing of the rest of the reply.
                return Type.Unknown;
            }
        }
    }
}
