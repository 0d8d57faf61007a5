/*
 * Tests LineAuthProvider under Robolectric. Each sign-in opens LineGameLoginActivity from the
 * game, and the test answers LINE's authorize request on that screen. Recorder captures each
 * outcome as one line, and the main looper is idled so outcomes posted there arrive before the
 * assertions. The tests cover interactive, silent and synchronous login, uid matching against the
 * game's comma-separated list, and the server parameters.
 */
package com.netease.mpay.oversea.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.trident.android.binding.AuthManager;
import com.netease.mpay.oversea.common.params.ApiParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LineAuthProviderTest {

    private final LineAuthProvider provider = new LineAuthProvider();
    private final Recorder recorder = new Recorder();
    private Activity game;

    @Before
    public void setUp() {
        // AuthManager is a singleton that outlives each test, so every test starts signed out.
        AuthManager.getInstance().signOut();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the LINE screen the provider started; answers LINE's sign-in when it asks.
     */
    private void runLineScreen(int resultCode, Intent answer) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LineGameLoginActivity.class.getName(), started.getComponent().getClassName());
        Activity line = Robolectric.buildActivity(LineGameLoginActivity.class, started).setup().get();
        // Only a screen that called authorize has a sign-in to answer; a screen that reused a
        // session has none, and resultCode and answer then go unused.
        if (AuthManager.getInstance().isAuthorizing()) {
            ShadowActivity.IntentForResult signIn = shadowOf(line).getNextStartedActivityForResult();
            assertEquals(AuthManager.ACTION_AUTHORIZE, signIn.intent.getAction());
            shadowOf(line).receiveResult(signIn.intent, resultCode, answer);
        }
        assertTrue(line.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(String userKey) {
        provider.loginAsync(game, false, recorder);
        runLineScreen(Activity.RESULT_OK, new Intent()
                .putExtra(AuthManager.EXTRA_USER_KEY, userKey).putExtra(AuthManager.EXTRA_ACCESS_TOKEN, "tok-" + userKey));
        // The provider reports LINE's user key as the uid and its access token as the token.
        assertEquals("success " + userKey + " tok-" + userKey, recorder.event);
    }

    private String check(String externInnerUid) {
        provider.checkAuth(game, externInnerUid, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        return recorder.event;
    }

    @Test
    public void signInThenLoginSyncThenCheckAnotherUid() {
        signIn("u42");

        // The session from signIn is reused, so the screen never asks LINE and the arguments to
        // runLineScreen go unused; u42 is in the list.
        provider.loginSync(game, "u1,u42", recorder);
        runLineScreen(0, null);
        assertEquals("success u42 tok-u42", recorder.event);

        // u1 does not match the session's u42, so checkAuth answers 303 and signs LINE out.
        assertEquals("auth 303 false", check("u1"));
        assertFalse(AuthManager.getInstance().isAuthorized());
    }

    @Test
    public void cancelledSignInFailsWithLineCodeAndMessage() {
        provider.loginAsync(game, false, recorder);
        runLineScreen(Activity.RESULT_CANCELED, null);
        // LINE's own error code and message pass through into the LoginResult.
        assertEquals("LOGIN_FAILED " + com.linecorp.trident.android.binding.Error.CANCELED + " sign-in canceled",
                recorder.event);
    }

    @Test
    public void silentLoginNeedsSession() {
        provider.login(game, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // With no session, the silent login fails with code 0 and no message.
        assertEquals("LOGIN_FAILED 0 null", recorder.event);

        signIn("u7");
        // Cleared so that the next assertion sees a new event and not the one left by signIn.
        recorder.event = null;
        provider.login(game, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success u7 tok-u7", recorder.event);
    }

    @Test
    public void loginSyncRejectsUidNotListedOrEmptyList() {
        provider.loginSync(game, "", recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list fails with 203 before any screen opens.
        assertEquals("failure 203", recorder.event);
        assertEquals(null, shadowOf(game).getNextStartedActivity());

        provider.loginSync(game, "u1", recorder);
        runLineScreen(Activity.RESULT_OK, new Intent()
                .putExtra(AuthManager.EXTRA_USER_KEY, "u9").putExtra(AuthManager.EXTRA_ACCESS_TOKEN, "t9"));
        assertEquals("failure 203", recorder.event);
        assertFalse(AuthManager.getInstance().isAuthorized());
    }

    @Test
    public void checkAuthKeepsValidSession() {
        assertEquals("auth 303 false", check("u1"));
        signIn("u1");
        // A session matches when its uid is any entry of the list.
        assertEquals("auth 300 true", check("x,u1"));

        // A null callback is tolerated, and a valid session is kept.
        provider.checkAuth(game, "u1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AuthManager.getInstance().isAuthorized());
    }

    @Test
    public void loginParams() {
        ArrayList<ApiParam> params = provider.buildLoginParams("u1", "tok");
        assertEquals(2, params.size());
        assertEquals("line_game_ver=v3.0", params.get(0).getName() + "=" + params.get(0).getValue());
        assertEquals("access_token=tok", params.get(1).getName() + "=" + params.get(1).getValue());
        // A null token drops the access_token parameter and leaves only the version.
        assertEquals(1, provider.buildLoginParams("u1", null).size());
        // True here because LINE's AuthManager class is on the test classpath.
        assertTrue(LineAuthProvider.isSdkAvailable(game));
    }
}
