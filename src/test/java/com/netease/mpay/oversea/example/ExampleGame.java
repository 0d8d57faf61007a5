package com.netease.mpay.oversea.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.trident.android.binding.AuthManager;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.params.ApiParam;
import com.netease.mpay.oversea.config.ThirdPartyConfig;
import com.netease.mpay.oversea.model.type.ThirdPartyType;
import com.netease.mpay.oversea.thirdapi.BaseThirdApi;
import com.netease.mpay.oversea.thirdapi.LineAuthProvider;
import com.netease.mpay.oversea.thirdapi.LineGameLoginActivity;
import com.netease.mpay.oversea.thirdapi.TwitterAuthProvider;
import com.netease.mpay.oversea.thirdapi.VkAuthProvider;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * A short game that signs its player in with LINE, Twitter and VK through the SDK, and prints what
 * comes back. It runs under Robolectric and plays the player's part in each service's sign-in.
 * Start it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    private Activity game;

    private SyncApiAuthCallback printer(final String name, final BaseThirdApi provider) {
        return new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                System.out.println(name + " signed in: uid=" + uid + " token=" + token);
                for (ApiParam param : provider.buildLoginParams(uid, token)) {
                    System.out.println("  server login parameter " + param.getName() + "=" + param.getValue());
                }
            }

            @Override
            public void onFailure(int code) {
                System.out.println(name + " failed with code " + code);
            }
        };
    }

    /**
     * Opens the screen that the SDK started over the game, and answers, as the player, the
     * service's sign-in that the screen started.
     */
    private void signInOnScreen(Class<? extends Activity> screenClass, Intent answer) {
        Activity screen = Robolectric.buildActivity(screenClass, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        if (new ComponentName(game, VKServiceActivity.class).equals(signIn.intent.getComponent())) {
            // VK's own activity takes the VK app's answer, then tells the screen it is done.
            Robolectric.buildActivity(VKServiceActivity.class, signIn.intent).get()
                    .onActivityResultPublic(signIn.requestCode, Activity.RESULT_OK, answer);
            answer = null;
        }
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPartyConfig.getInstance().setPermissions(ThirdPartyType.VK, Collections.singletonList("email"));
        String gameUids = "5,42,1001,u42";

        LineAuthProvider line = new LineAuthProvider();
        line.loginSync(game, gameUids, printer("LINE", line));
        signInOnScreen(LineGameLoginActivity.class, new Intent()
                .putExtra(AuthManager.EXTRA_USER_KEY, "u42").putExtra(AuthManager.EXTRA_ACCESS_TOKEN, "line-token-42"));

        TwitterAuthProvider twitter = new TwitterAuthProvider();
        twitter.loginSync(game, gameUids, printer("Twitter", twitter));
        signInOnScreen(LoginActivity.class, new Intent().putExtra(TwitterAuthClient.EXTRA_USER_ID, 1001L)
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "twitter-token").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "secret"));

        VkAuthProvider vk = new VkAuthProvider();
        vk.loginSync(game, gameUids, printer("VK", vk));
        signInOnScreen(LoginActivity.class, new Intent().putExtra("user_id", "42")
                .putExtra("access_token", "vk-token-42").putExtra("email", "player@example.com"));

        // A mistake the SDK checks for: no uids of the game to bind the sign-in to.
        twitter.loginSync(game, "", printer("Twitter with an empty uid list", twitter));
    }
}
