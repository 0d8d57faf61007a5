/*
 * Part of the stand-in for Twitter's Android kit: signs a GET request with OAuth 1.0a through
 * twitter4j, whose request type is visible only in its own package.
 */
package twitter4j;

public class OAuthEcho {

    public static String getAuthorizationHeader(String consumerKey, String consumerSecret,
                                                String token, String tokenSecret, String url) {
        OAuthAuthorization authorization = OAuthAuthorization.newBuilder()
                .oAuthConsumer(consumerKey, consumerSecret)
                .oAuthAccessToken(token, tokenSecret)
                .build();
        return authorization.getAuthorizationHeader(
                new HttpRequest(RequestMethod.GET, url, new HttpParameter[0], authorization, null));
    }
}
