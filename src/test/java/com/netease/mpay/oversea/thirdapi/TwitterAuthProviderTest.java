/*
 * Tests TwitterAuthProvider under Robolectric by answering Twitter's authorize request with the
 * extras its auth client reads. loginSync goes through the SDK's LoginActivity. loginAsync starts
 * the request on the game itself, and the test hands the result to the provider as the game would.
 * A successful login's token is a JSON object of verification headers, which the first test
 * inspects.
 */
package com.netease.mpay.oversea.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.mpay.oversea.common.params.ApiParam;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TwitterAuthProviderTest {

    private final TwitterAuthProvider provider = new TwitterAuthProvider();
    private final Recorder recorder = new Recorder();
    private Activity game;

    @Before
    public void setUp() {
        // TwitterCore keeps its session across tests, so each test starts signed out.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent answer(long userId) {
        // The token and secret are built from userId, so user 1001 gets tk1001 and ts1001.
        return new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tk" + userId)
                .putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "ts" + userId)
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, userId);
    }

    /**
     * Runs the SDK's login screen that loginSync opened and answers Twitter's sign-in for userId.
     */
    private void runLoginScreen(long userId) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // The screen's provider starts Twitter's authorize request from the screen, so the screen
        // is the one that receives its result.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TwitterAuthClient.ACTION_AUTHORIZE, signIn.intent.getAction());
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, answer(userId));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Drops the starts already seen, so a later getNextStartedActivity returns only new ones.
        shadowOf(game).clearNextStartedActivities();
    }

    @Test
    public void loginSyncThroughLoginScreen() throws Exception {
        provider.loginSync(game, "7,1001", recorder);
        runLoginScreen(1001);
        // The limit of 3 keeps the JSON token whole even if it contains spaces.
        String[] event = recorder.event.split(" ", 3);
        assertEquals("success 1001", event[0] + " " + event[1]);
        JSONObject headers = new JSONObject(event[2]);
        assertEquals("https://api.twitter.com/1.1/account/verify_credentials.json",
                headers.getString("X-Auth-Service-Provider"));
        String authorization = headers.getString("X-Verify-Credentials-Authorization");
        assertTrue(authorization, authorization.startsWith("OAuth "));
        // The header carries the test game's consumer key and the token from the answer, tk1001.
        assertTrue(authorization, authorization.contains("oauth_consumer_key=\"gameConsumerKey\""));
        assertTrue(authorization, authorization.contains("oauth_token=\"tk1001\""));
        assertTrue(authorization, authorization.contains("oauth_signature="));

        provider.loginSync(game, "7", recorder);
        runLoginScreen(1001);
        // The list 7 does not include 1001, so the sign-in is rejected with 203 and the session is
        // cleared.
        assertEquals("failure 203", recorder.event);
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
    }

    @Test
    public void loginSyncUsesMatchingSessionOrRejectsEmptyList() {
        provider.loginSync(game, "", recorder);
        // An empty list fails with 205 before any screen opens, and without idling the looper.
        assertEquals("failure 205", recorder.event);

        provider.loginSync(game, "1001", recorder);
        runLoginScreen(1001);
        recorder.event = null;
        // A session for a listed uid answers at once, with no screen and no looper idle.
        provider.loginSync(game, "1001", recorder);
        assertTrue(recorder.event, recorder.event.startsWith("success 1001 {"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void loginAsyncCancelledFails() {
        provider.loginAsync(game, false, recorder);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        // The game forwards the result of the request it started; a cancelled request with no data
        // fails with code 0 and no message.
        provider.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LOGIN_FAILED 0 null", recorder.event);
    }

    @Test
    public void silentLoginAndCheckNeedSession() {
        provider.login(game, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LOGIN_FAILED 0 null", recorder.event);
        // checkAuth answers synchronously with 303 when no session exists.
        provider.checkAuth(game, "1001", recorder);
        assertEquals("auth 303 false", recorder.event);

        provider.loginAsync(game, false, recorder);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        // The completed loginAsync stores the session that the later silent login and checks use.
        provider.onActivityResult(signIn.requestCode, Activity.RESULT_OK, answer(1001));
        shadowOf(Looper.getMainLooper()).idle();

        recorder.event = null;
        provider.login(game, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.event, recorder.event.startsWith("success 1001 {"));
        provider.checkAuth(game, "1001", recorder);
        assertEquals("auth 300 true", recorder.event);
        // A uid that does not match the session gets 303, and the session is cleared.
        provider.checkAuth(game, "7", recorder);
        assertEquals("auth 303 false", recorder.event);
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
    }

    @Test
    public void loginParams() {
        ArrayList<ApiParam> params = provider.buildLoginParams("1001", "{}");
        assertEquals("auth_credential={}", params.get(0).getName() + "=" + params.get(0).getValue());
        // A null token gives no parameters at all.
        assertEquals(0, provider.buildLoginParams("1001", null).size());
    }
}
