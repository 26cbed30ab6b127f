/*
 * Sends an account provisioning request as a POST without the base client's authorization. It adds
 * an access-token header, whose name depends on a feature flag, when a token is given.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.home.account.model.ProvisionRequest;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.http.BasicHeader;

import java.io.IOException;
import java.util.List;

public class ProvisionClient extends BaseRestClient2 {

    public ProvisionClient(Context context) {
        super(context);
    }

    @Override
    public boolean requiresAuthorization(String url) {
        // Provisioning calls never require authorization, whatever the URL.
        return false;
    }

    public ProvisionResponse provision(ProvisionRequest request, String url, String accessToken) throws IOException {
        List list = getHeaders(mContext);
        boolean isFacebookLogin = FeatureFlags2.isEnabled(mContext, BoolResources.feature_facebook_login);

        // A null or empty token adds no header; otherwise the token goes in "AccessToken" when the
        // flag is on and in "Renratro-AccessToken" when it is off.
        if (!TextUtils.isEmpty(accessToken)) {
            String keyName = isFacebookLogin ? "AccessToken" : "Renratro-AccessToken";
            list.add(new BasicHeader(keyName, accessToken));
        }

        RequestSerializer2<ProvisionRequest> requestSerizalizer = new RequestSerializer2<>(ProvisionRequest.class);

        // The request body is serialized by RequestSerializer2 for ProvisionRequest and the reply
        // is parsed by ProvisionResponseParser.
        return post(url, null, list, request, requestSerizalizer, new ProvisionResponseParser());

    }
}
