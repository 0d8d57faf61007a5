/*
 * Stand-in for Twitter's Android kit, which no registry serves: the OAuth echo headers that let
 * a server verify the user's credentials with Twitter. twitter4j signs them.
 */
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

import twitter4j.OAuthEcho;

public class OAuthSigning {

    static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", OAuthEcho.getAuthorizationHeader(
                authConfig.getConsumerKey(), authConfig.getConsumerSecret(),
                authToken.token, authToken.secret, VERIFY_CREDENTIALS_URL));
        return headers;
    }
}
