/*
 * Tests GaeaGame.init and related base calls against a StandInServer whose URL setUp puts into
 * GameURL.PASSPORT_HOST. The shared listener stores one string in result: "ok " plus the message
 * on success, or the code and message on failure. Tests then poll GataRun.until until it is set.
 * GaeaConfig and GameURL fields are static, so tearDown clears platform_source and stops the
 * server, and tests that start another server set PASSPORT_HOST again.
 */
package com.welbetec.gaeagame.base.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quadatix.android.gatasdkbase.upload.GataRun.until;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;

import com.norravex.tgyhj.standin.StandInServer;
import com.quadatix.android.gatasdkbase.upload.GataRun;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.constant.NetConstant;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GaeaGameTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Null until the listener has been called; until() polls this field.
     */
    private String result;

    private final IGaeaInitCallbackListener listener = new IGaeaInitCallbackListener() {
        @Override
        public void onSuccess(String message) {
            result = "ok " + message;
        }

        @Override
        public void onFail(int code, String message) {
            result = code + " " + message;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        GameURL.PASSPORT_HOST = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        GaeaConfig.platform_source = "";
        server.stop();
    }


    @Test
    public void initFetchesTheConfigurationFromThePassportServer() throws Exception {
        GaeaGame.init(activity, "en-US", "1001", listener);
        until(() -> result != null);
        assertEquals("ok Init Success", result);
        // These values come from the server's app-init answer, showing that init copied them into
        // GaeaConfig.
        assertEquals("standin-google-play-public-key", GaeaConfig.google_play_key);
        assertEquals(server.url() + "twitter/callback", GaeaConfig.oauthCallback_twitter);
        assertEquals("support@localhost", GaeaConfig.getCs_email());
        assertEquals("1001", GaeaConfig.getGameID());
        StandInServer.Request request = server.receivedAt("/api/app-init").get(0);
        assertEquals("en-US", request.params().get("language"));
        // Only the sign's length is checked, not its value.
        assertEquals(32, request.params().get("sign").length());
    }

    @Test
    public void anUnknownGameFailsWithTheServersCodeAndMessage() throws Exception {
        GaeaGame.init(activity, "en-US", "4242", listener);
        until(() -> result != null);
        // The code and message are the ones the server answers for a game id it does not know.
        assertEquals("1004 unknown gameId: 4242", result);
    }

    @Test
    public void aDeadServerFailsWithNetworkErrorAndIsRetried() throws Exception {
        // The game runs GATA against a stand-in of its own, which sees the network status check.
        GataRun run = new GataRun();
        // GataRun's constructor points PASSPORT_HOST at its own server, so it is set back to this
        // test's server before that server is stopped.
        GameURL.PASSPORT_HOST = server.url();
        server.stop();
        GaeaGame.init(activity, "en-US", "1001", listener);
        until(() -> result != null);
        // Expects -1 followed by the network_error string, which is looked up by name at run time.
        assertEquals("-1 " + activity.getString(activity.getResources().getIdentifier("network_error", "string", activity.getPackageName())), result);
        // The listener hears the failure once the request has been retried four times.
        assertTrue(ShadowLog.getLogsForTag("PassportRequest").stream().anyMatch(l -> l.msg.equals("initTimes: 4")));
        // After the last retry, the passport host's reachability is reported to GATA (data type 32).
        assertEquals(Uri.parse(server.url()).getHost(), run.next(32, 0).getJSONArray("results").getJSONObject(0).getString("ip"));
        run.stop();
    }

    @Test
    public void aRetryAfterAFailedFirstRequestReportsItsSuccess() throws Exception {
        server.stop();
        GaeaGame.init(activity, "en-US", "1001", listener);
        // The first request fails; the server is back before its failure is handled on the main thread.
        for (long end = System.nanoTime() + 20_000_000_000L; ShadowLog.getLogsForTag("GaeaGameNetUtils").isEmpty() && System.nanoTime() < end; ) Thread.sleep(20);
        server = StandInServer.start();
        // The new server has a new URL, and PASSPORT_HOST must follow it for the retry to reach
        // it.
        GameURL.PASSPORT_HOST = server.url();
        until(() -> result != null);
        assertEquals("ok Init Success", result);
        // Exactly one app-init reaches the new server: the retry, because the first request went
        // to the stopped one.
        assertEquals(1, server.receivedAt("/api/app-init").size());
    }

    @Test
    public void everyPlatformsPassportIsReachedOverHttps() {
        for (String platform : new String[] {"overseas", "norravex", "douwu"}) {
            // initGameURLHost chooses the host from platform_source; tearDown resets it to empty.
            GaeaConfig.platform_source = platform;
            GameURL.initGameURLHost();
            assertTrue(GameURL.PASSPORT_HOST, GameURL.PASSPORT_HOST.startsWith("https://"));
        }
    }

    @Test
    public void setLanguageAndVerifyLanguageSetTheLocaleOfTheSdksResources() {
        Locale traditional = Locale.forLanguageTag("zh-Hant-TW");
        GaeaGame.setLanguage(activity, "zh-Hant-TW");
        assertEquals("zh-Hant-TW", GaeaConfig.getLanguage());
        assertEquals(traditional, activity.getResources().getConfiguration().getLocales().get(0));
        // Something else switches the locale back; verifyLanguage restores the SDK's language.
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(Locale.US);
        activity.getResources().updateConfiguration(config, null);
        // verifyLanguage works on GaeaGame.CONTEXT, so it is set to this activity before the call.
        GaeaGame.CONTEXT = activity;
        GaeaGame.verifyLanguage();
        assertEquals(traditional, activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void createUserCenterOpensThePageWithTheRole() {
        GaeaGame.LOGIN_AUTH_TOKEN = "token-7";
        GaeaGame.setGameId("1001");
        GaeaGame.createUserCenter(activity, "s1", "Server One", "r9", "Hero");
        assertEquals("r9", NetConstant.roleId);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Uri page = intent.getData();
        // Comparing the part before '?' checks that the page path is ucenter/index on the passport
        // host; the remaining checks read query parameters.
        assertEquals(server.url() + "ucenter/index", page.toString().substring(0, page.toString().indexOf('?')));
        assertEquals("r9", page.getQueryParameter("roleId"));
        assertEquals("Hero", page.getQueryParameter("roleName"));
        assertEquals("token-7", page.getQueryParameter("loginToken"));
        assertEquals("1001", page.getQueryParameter("gameId"));
    }

    @Test
    public void gaeaAdPlayGameReachesAppsFlyer() {
        GaeaGame.gaeaAdPlayGame(activity, "level_up", "s1", "r9", "12");
        // Only the AppsFlyer log is checked, and the line must name both the event and the role
        // id.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.contains("level_up") && l.msg.contains("r9")));
    }
}
