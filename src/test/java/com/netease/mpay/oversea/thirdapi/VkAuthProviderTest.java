/*
 * Tests VkAuthProvider under Robolectric, with the test acting as VK's app. The sign-in request
 * goes to VKServiceActivity, which the test feeds VK's answer extras; the requesting activity then
 * gets RESULT_OK with no data. loginSync runs through the SDK's LoginActivity and loginAsync
 * through the game, while the email permission comes from ThirdPartyConfig. The tests cover uid
 * matching, failure codes, logout, and when a cached token may be reused.
 */
package com.netease.mpay.oversea.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.mpay.oversea.common.params.ApiParam;
import com.netease.mpay.oversea.config.ThirdPartyConfig;
import com.netease.mpay.oversea.model.type.ThirdPartyType;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.VKUIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VkAuthProviderTest {

    private final VkAuthProvider provider = new VkAuthProvider();
    private final Recorder recorder = new Recorder();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // VK keeps its state in static fields, which outlive each test's application.
        reset(VKSdk.class, "sCurrentAppId", "vkSdk", "sIsCustomInitialize", "sCurrentApiVersion",
                "sCurrentLoginState", "requestedPermissions");
        reset(VKAccessToken.class, "sCurrentToken");
        reset(VKUIHelper.class, "sApplicationContext");
        // ThirdPartyConfig is a singleton too, so a permission set by one test would otherwise
        // reach the next.
        ThirdPartyConfig.getInstance().setPermissions(ThirdPartyType.VK, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void reset(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Static fields take a null target; int fields go to 0, boolean fields to false, and
            // any other type to null.
            field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? false : null);
        }
    }

    /**
     * Answers the VK sign-in that caller started, as VK's app would, and returns that sign-in.
     */
    private ShadowActivity.IntentForResult answerVk(Activity caller, String userId) {
        ShadowActivity.IntentForResult signIn = shadowOf(caller).getNextStartedActivityForResult();
        // The request must target VK's own VKServiceActivity.
        assertEquals(VKServiceActivity.class.getName(), signIn.intent.getComponent().getClassName());
        Intent answer = new Intent().putExtra("access_token", "vk-token-" + userId).putExtra("user_id", userId)
                .putExtra("email", userId + "@example.com");
        // The activity is only created, not started, and is handed the answer directly, as VK's
        // app would return it; the token and email in these extras are what later reach the
        // callbacks and parameters.
        Robolectric.buildActivity(VKServiceActivity.class, signIn.intent).get()
                .onActivityResultPublic(signIn.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return signIn;
    }

    /**
     * What a game that calls loginAsync itself does with VK's answer.
     */
    private void loginAsyncAnswered(LoginCallback callback, String userId) {
        provider.loginAsync(game, false, callback);
        // The provider gets no data, because VK's activity has already taken the answer.
        provider.onActivityResult(answerVk(game, userId).requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openLoginScreen(String externInnerUid) {
        provider.loginSync(game, externInnerUid, recorder);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    private void loginSyncThroughScreen(String externInnerUid, String userId) {
        Activity screen = openLoginScreen(externInnerUid);
        // The screen gets RESULT_OK with no data and passes it on to its provider.
        shadowOf(screen).receiveResult(answerVk(screen, userId).intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        shadowOf(game).clearNextStartedActivities();
    }

    @Test
    public void loginSyncWithEmailPermission() {
        ThirdPartyConfig.getInstance().setPermissions(ThirdPartyType.VK, Arrays.asList("email"));
        loginSyncThroughScreen("5,42", "42");
        assertEquals("success 42 vk-token-42", recorder.event);

        List<ApiParam> params = provider.buildLoginParams("42", "vk-token-42");
        assertEquals(2, params.size());
        assertEquals("access_token=vk-token-42", params.get(0).getName() + "=" + params.get(0).getValue());
        // The email from VK's answer becomes a second parameter because the email permission was
        // configured.
        assertEquals("email=42@example.com", params.get(1).getName() + "=" + params.get(1).getValue());

        provider.checkAuth(game, "42", recorder);
        assertEquals("auth 300 true", recorder.event);
        assertEquals(Arrays.asList("email"), ThirdPartyConfig.getInstance().getPermissions(ThirdPartyType.VK));
    }

    @Test
    public void initializeReadsGameSettings() {
        assertTrue(provider.isSupported(game));
        provider.initialize(game);
        assertEquals("5.131", VKSdk.getApiVersion());
        // initialize sets VK's API version and marks VK as custom-initialized.
        assertTrue(VKSdk.isCustomInitialize());
    }

    @Test
    public void loginAsyncReachesEachCallersCallback() {
        loginAsyncAnswered(recorder, "42");
        assertEquals("success 42 vk-token-42", recorder.event);

        Recorder second = new Recorder();
        // A second loginAsync reports to its own callback and not to the first one.
        loginAsyncAnswered(second, "43");
        assertEquals("success 43 vk-token-43", second.event);

        // A later result with request code 1 and no data reaches the latest callback as a cancel.
        provider.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LOGIN_CANCEL 0 null", second.event);

        recorder.event = null;
        provider.login(game, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // The silent login reports the most recent session, 43.
        assertEquals("success 43 vk-token-43", recorder.event);
    }

    @Test
    public void loginSyncFailuresLogOut() {
        loginSyncThroughScreen("5", "42");
        // VK signed in 42, which is not in the list 5, so loginSync fails with 203 and logs VK
        // out.
        assertEquals("failure 203", recorder.event);
        assertFalse(VKSdk.isLoggedIn());

        provider.loginSync(game, "", recorder);
        assertEquals("failure 205", recorder.event);

        Activity screen = openLoginScreen("42");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled VK sign-in surfaces as 204, the code LoginActivity gives every failure.
        assertEquals("failure 204", recorder.event);

        provider.login(game, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // No session remains, so the silent login fails with code 0 and no message.
        assertEquals("LOGIN_FAILED 0 null", recorder.event);
    }

    @Test
    public void cachedTokenNeedsEveryScope() {
        loginSyncThroughScreen("42", "42");
        // With no permission configured, only the access token parameter is built.
        assertEquals(1, provider.buildLoginParams("42", "vk-token-42").size());
        provider.loginSync(game, "42", recorder);
        // The cached token serves a listed uid at once, without a screen.
        assertEquals("success 42 vk-token-42", recorder.event);
        assertNull(shadowOf(game).getNextStartedActivity());

        ThirdPartyConfig.getInstance().setPermissions(ThirdPartyType.VK, Arrays.asList("email"));
        provider.checkAuth(game, "42", recorder);
        // The token was granted without email, so checkAuth answers 301 while the session stays.
        assertEquals("auth 301 false", recorder.event);
        assertTrue(VKSdk.isLoggedIn());

        provider.loginSync(game, "42", recorder);
        // loginSync opens the screen again to get a token with the new scope.
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        provider.logout();
        assertFalse(VKSdk.isLoggedIn());
    }
}
