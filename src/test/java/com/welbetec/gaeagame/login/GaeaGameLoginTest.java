/*
 * Drives the login center end to end under Robolectric. Each test opens it through
 * GaeaGameLogin.showGaeaLoginCenter on a real Activity, clicks the dialogs' views by resource
 * name, and then waits for the listener, a toast or the StandInServer's recorded requests. setUp
 * clears the process-wide account store and the Twitter handler, starts a fresh server and points
 * the SDK at it before initialising it on the activity. tearDown destroys the SDK, resets the
 * forgotten-password flag and stops the server. Listener calls gather as strings in one list, and
 * assertLoggedIn checks them against the login tokens the server issued.
 */
package com.welbetec.gaeagame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quadatix.android.gatasdkbase.upload.GataRun.until;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.norravex.tgyhj.standin.StandInServer;
import com.quadatix.android.gatasdkbase.upload.GataRun;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnTwitter;
import com.welbetec.gaeagame.login.authorization.googleplus.GaeaGameGoogleAuthReciveResponseActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The login center as the game opens it (GaeaGameLogin.showGaeaLoginCenter), against the stand-in server, with
 * the dialogs' views clicked as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class GaeaGameLoginTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Each callback appends one entry, "type message data" on success or "part fail", so tests
     * count callbacks by the list's size and read the newest one last; JUnit builds a new instance
     * per test, so the list starts empty each time.
     */
    private final List<String> results = new ArrayList<>();
    private final IGaeaLoginCenterListener listener = new IGaeaLoginCenterListener() {
        @Override
        public void onSuccess(String loginType, String message, String data) {
            results.add(loginType + " " + message + " " + data);
        }

        @Override
        public void loginPartFail(String message) {
            results.add("part fail");
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh start for the SDK's process-wide state: the account store and the Twitter button's handler.
        Field dao = GaeaGameDBDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        // The old singleton is closed before being dropped, so the next getInstance builds a store
        // for this test's activity.
        if (dao.get(null) != null) ((GaeaGameDBDao) dao.get(null)).close();
        dao.set(null, null);
        GaeaGameBtnTwitter.gaeaTwitterHandler = null;
        // A new server per test means receivedAt and loginTokens hold only this test's traffic.
        server = StandInServer.start();
        GataRun.pointAt(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GataRun.initGaea(activity);
    }

    @After
    public void tearDown() {
        // Both the SDK and the forgotten-password flag live on singletons, so without this one
        // test's dialogs and page state would leak into the next.
        GaeaGameLogin.getInstance().gaeaSDKonDestory(activity);
        GaeaGameLoginCenterTwice.getInstance().isTwiceForget = false;
        server.stop();
    }

    @Test
    public void theGridListsTheAllowedProvidersAndAGuestLogsIn() throws Exception {
        open();
        // With the default configuration all five logos show, and there is no back arrow because
        // the grid is the first screen.
        assertEquals("[1, 2, 3, 4, 5]", logos());
        assertEquals(View.GONE, GaeaGameLoginCenter.btnBack.getVisibility());
        // Facebook needs its keys besides its bit; 0x1B leaves Twitter out.
        GaeaConfig.setConfigurationParameters(new JSONObject().put("LOGINBTN_EXT", 0x1B).put("GOOGLE_PLAY_KEY", "key"));
        // The center must be opened again so the grid is rebuilt from the new configuration.
        open();
        assertEquals("[1, 4, 5]", logos());

        // The guest logo logs in without any typing; its /api/quick request carries joint=imei and
        // the dialog closes.
        clickLogo(GaeaGameLoginCenter.GUESTLOGO);
        until(() -> results.size() == 1);
        assertLoggedIn("guest", "guest");
        assertFalse(GaeaGameLoginCenter.dialogLoginCenter.isShowing());
        assertEquals("imei", server.receivedAt("/api/quick").get(0).params().get("joint"));
    }

    @Test
    public void aPlayerRegistersIsRefusedAndWelcomedBackAndAsksForANewPassword() throws Exception {
        open();
        Dialog panel = accountPanel();
        // tv_zc_justregist switches the account panel to registration before the fields are
        // filled.
        click(panel, "tv_zc_justregist");
        type(panel, "et_username", "ann@example.com");
        type(panel, "et_userpsw", "secret1");
        click(panel, "btn_zc_registorlogin");
        until(() -> results.size() == 1);
        // Registration reports type regist to the listener, but the account is stored with type
        // gaea.
        assertLoggedIn("regist", "gaea");
        assertFalse(panel.isShowing());

        // With an account stored the center opens on the returning-player panel; "other ways" shows the grid
        // with its back arrow and, as the store holds more than guests, without the guest login.
        open();
        // With an account stored, opening shows GaeaGameLoginRegist's dialog directly instead of
        // the grid.
        panel = GaeaGameLoginRegist.getInstance().dialogLoginCenter;
        assertEquals("ann@example.com", text(panel, "tv_twice_username"));
        click(panel, "tv_twice_other");
        assertEquals("[1, 2, 3, 5]", logos());
        assertEquals(View.VISIBLE, GaeaGameLoginCenter.btnBack.getVisibility());
        // The returned dialog is ignored because panel already refers to the same
        // GaeaGameLoginRegist dialog.
        accountPanel();
        type(panel, "et_username", "ann@example.com");
        type(panel, "et_userpsw", "wrong");
        click(panel, "btn_zc_registorlogin");
        // until polls because the refusal toast only appears after the server replies.
        until(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        click(panel, "tv_zc_justregist");
        type(panel, "et_userpsw", "secret1");
        click(panel, "btn_zc_registorlogin");
        // The email field keeps its text across the mode switch, so the same name is refused as a
        // duplicate.
        until(() -> "account already exists: ann@example.com".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal reaches the listener; only the registration has been reported.
        assertEquals(1, results.size());

        // The back arrow returns to the returning-player panel, whose button logs the stored account in again.
        click(panel, "im_zc_fh");
        assertTrue(panel.isShowing());
        assertTrue(find(panel, "tv_twice_username").isShown());
        assertFalse(find(panel, "et_username").isShown());
        click(panel, "btn_twice_login");
        until(() -> results.size() == 2);
        assertLoggedIn("gaea", "gaea");
        // The two logins are the refused attempt and this one, so registration did not go through
        // /api/login.
        assertEquals(2, server.receivedAt("/api/login").size());

        // Forgotten password from the returning-player panel: the name is filled in; an unknown email is refused.
        open();
        panel = GaeaGameLoginRegist.getInstance().dialogLoginCenter;
        click(panel, "tv_twice_forgotpsw");
        // The forgotten-password page is filled in with the stored name.
        assertEquals("ann@example.com", text(panel, "et_username_foget"));
        click(panel, "btn_fgpsw_commit");
        until(() -> "reset link sent to ann@example.com".equals(ShadowToast.getTextOfLatestToast()));
        type(panel, "et_username_foget", "bob@example.com");
        click(panel, "btn_fgpsw_commit");
        until(() -> "no account with this email".equals(ShadowToast.getTextOfLatestToast()));
        // The first reset request sends the filled-in name as its email parameter.
        assertEquals("ann@example.com", server.receivedAt("/api/reset-password-apply").get(0).params().get("email"));
    }

    @Test
    public void withNoReturningPanelTheBackArrowClosesAndTheBackKeyReportsOnly() throws Exception {
        open();
        Dialog panel = accountPanel();
        // With no stored account there is no panel to return to, so the arrow closes the dialog
        // and the listener hears loginPartFail.
        click(panel, "im_zc_fh");
        assertFalse(panel.isShowing());
        assertEquals("[part fail]", results.toString());

        open();
        assertTrue(accountPanel().isShowing());
        // Back on the login page keeps the panel open but still reports a part fail, which makes
        // two results.
        backKey(panel);
        assertTrue(panel.isShowing());
        assertEquals(2, results.size());
        // From the forgotten-password page Back goes to the login page, and from there on as before.
        click(panel, "tv_zc_forgotpsw");
        assertFalse(find(panel, "et_username").isShown());
        // Back from the forgotten-password page only switches pages and reports nothing.
        backKey(panel);
        assertTrue(find(panel, "et_username").isShown());
        assertFalse(find(panel, "et_username_foget").isShown());
        assertEquals(2, results.size());
        // Back from the login page again reports a part fail, which makes the third result.
        backKey(panel);
        assertEquals(3, results.size());
    }

    @Test
    public void threeTapsOnTheLogoSwitchTheServerOverHttps() throws Exception {
        open();
        Dialog panel = accountPanel();
        // The logo counts taps, and the third tap switches GaeaConfig's server; the assert passes
        // the URL as its failure message.
        for (int i = 0; i < 3; i++) click(panel, "im_zc_logo");
        assertTrue(GaeaConfig.getGaeaServer(), GaeaConfig.getGaeaServer().startsWith("https://"));
    }

    @Test
    public void theAccountPanelOpensOnTheActivityThatOpensTheCenter() throws Exception {
        open();
        accountPanel();
        // The first activity is finished and a second one opens the center; the panel must be
        // built on the new activity and open on its login page.
        activity.finish();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        open();
        Dialog panel = accountPanel();
        assertTrue(panel.isShowing());
        // Robolectric wraps the dialog's context, so the activity is reached through the
        // ContextWrapper's base context.
        assertSame(activity, ((ContextWrapper) panel.getContext()).getBaseContext());
        assertTrue(find(panel, "et_username").isShown());
    }

    @Test
    public void googleLogsInWithTheDeliveredAccountAndACancelLogsNothingIn() throws Exception {
        open();
        clickLogo(GaeaGameLoginCenter.GOOGLELOGO);
        // Clicking the Google logo starts the receiving activity, which then starts the sign-in
        // screen for a result.
        Activity google = googleSignIn();
        // A cancel finishes the receiving activity without starting another sign-in, calling the
        // server or notifying the listener.
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle(300);
        assertNull(shadowOf(google).getNextStartedActivityForResult());
        assertTrue(google.isFinishing());
        assertTrue(server.receivedAt("/api/quick").isEmpty());
        assertTrue(results.isEmpty());

        clickLogo(GaeaGameLoginCenter.GOOGLELOGO);
        google = googleSignIn();
        // The sign-in result carries the id and display name as extras; the id goes to /api/quick
        // as username, while the stored account shows the display name.
        Intent data = new Intent().putExtra("signin_account_id", "g-42").putExtra("signin_account_display_name", "Gina");
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        until(() -> results.size() == 1);
        assertLoggedIn("google", "google");
        assertEquals("g-42", server.receivedAt("/api/quick").get(0).params().get("username"));
        assertEquals("Gina", GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0).getAccount());
    }

    @Test
    public void facebookAndTwitterLogInThroughTheirAuthorizationPages() throws Exception {
        open();
        clickLogo(GaeaGameLoginCenter.FACEBOOKLOGO);
        // The Facebook authorization page is answered with name=Fay.
        authorize("name", "Fay");
        until(() -> results.size() == 1);
        assertLoggedIn("facebook", "facebook");
        assertEquals("Fay", GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0).getAccount());

        open();
        // Reopening shows the returning-player panel, so tv_twice_other is needed to reach the
        // grid.
        click(GaeaGameLoginRegist.getInstance().dialogLoginCenter, "tv_twice_other");
        clickLogo(GaeaGameLoginCenter.TWITTERLOGO);
        // Twitter's web view appears only after the logo click's work completes, so the test waits
        // for it before authorizing.
        until(() -> GataRun.shownWebView() != null);
        authorize("screen_name", "tom_t");
        until(() -> results.size() == 2);
        assertLoggedIn("twitter", "twitter");
        // The newest login sits first in the store, so Fay has been displaced by tom_t.
        assertEquals("tom_t", GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0).getAccount());

        // Twitter again, from another screen after the first one closed.
        activity.finish();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        open();
        click(GaeaGameLoginRegist.getInstance().dialogLoginCenter, "tv_twice_other");
        clickLogo(GaeaGameLoginCenter.TWITTERLOGO);
        until(() -> GataRun.shownWebView() != null);
        // The Twitter web view must be built on the new activity, not on the finished one.
        assertSame(activity, ((ContextWrapper) GataRun.shownWebView().getContext()).getBaseContext());
    }

    @Test
    public void aNetworkErrorAfterTheAuthorizationPageEndsTheLoginAsFailed() throws Exception {
        // Starting and then stopping a server gives a URL whose server is gone, so requests to it
        // fail.
        StandInServer dead = StandInServer.start();
        dead.stop();
        // Only the calls made after authorization are pointed there; the authorization page itself
        // still comes from the live server.
        GaeaGameHttpConstant.facebookUserInfoUrl = dead.url() + "facebook/me";
        GaeaGameHttpConstant.twitterAccessTokenUrl = dead.url() + "oauth/access_token";
        open();
        clickLogo(GaeaGameLoginCenter.FACEBOOKLOGO);
        authorize("name", "Fay");
        until(() -> results.size() == 1);
        open();
        clickLogo(GaeaGameLoginCenter.TWITTERLOGO);
        until(() -> GataRun.shownWebView() != null);
        authorize("screen_name", "tom_t");
        until(() -> results.size() == 2);
        // Each network failure is reported as loginPartFail, and the web view is closed.
        assertEquals("[part fail, part fail]", results.toString());
        assertNull(GataRun.shownWebView());
    }

    // The host plays the browser: it fills in the stand-in's sign-in page and hands the callback the page sends
    // it on to back to the web view's client, as a WebView does when it starts loading that page.
    private void authorize(String field, String name) throws Exception {
        WebView web = GataRun.shownWebView();
        // The field is appended to the last loaded URL's query, and the page is fetched over HTTP
        // from the server.
        String page = read(shadowOf(web).getLastLoadedUrl() + "&" + field + "=" + name);
        // The pattern takes the first url= target up to a double quote; &amp; is unescaped because
        // the target comes out of HTML.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, next.find());
        // Calling onPageStarted directly lets the client see the callback URL as a real WebView
        // reports it, before anything is loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, next.group(1).replace("&amp;", "&"), null);
    }

    private Activity googleSignIn() {
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The logo click must have started GaeaGameGoogleAuthReciveResponseActivity for a result
        // from the host activity.
        assertEquals(GaeaGameGoogleAuthReciveResponseActivity.class.getName(), start.getComponent().getClassName());
        // It comes back to the front from the sign-in screen, before that screen's result is delivered.
        return Robolectric.buildActivity(GaeaGameGoogleAuthReciveResponseActivity.class, start).setup().pause().stop().restart().start().get();
    }

    // The listener heard the login with the server's login token, and the store holds the account first.
    private void assertLoggedIn(String type, String storedType) throws Exception {
        // Splitting once at the first space keeps the message and data together; the JSON is cut
        // from the first brace, so "guest ok {...}" gives "ok {...}" and then "{...}".
        String[] result = results.get(results.size() - 1).split(" ", 2);
        assertEquals(type, result[0]);
        JSONObject data = new JSONObject(result[1].substring(result[1].indexOf('{')));
        // The server maps each sign it issued to the user id it logged in, so the pair must match.
        assertEquals(server.loginTokens.get(data.getString("sign")), data.getString("user_id"));
        GaeaGameGaeaAccount stored = GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0);
        assertEquals(storedType, stored.getType());
    }

    private void open() throws Exception {
        GaeaGameLogin.getInstance().showGaeaLoginCenter(activity, listener);
        // Idling lets the dialog show before the test inspects it.
        idle(100);
    }

    private String logos() {
        List<Integer> logos = new ArrayList<>();
        // The icon list's logo numbers in grid order, printed as in "[1, 4, 5]".
        GaeaGameLoginCenter.icon.forEach(i -> logos.add(i.getLogoName()));
        return logos.toString();
    }

    private void clickLogo(int logo) throws Exception {
        GridView grid = GaeaGameLoginCenter.gv_logincenter;
        assertTrue(GaeaGameLoginCenter.dialogLoginCenter.isShowing());
        // Grid children and the icon list share positions, so the child at the matching icon's
        // index is the one clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (GaeaGameLoginCenter.icon.get(i).getLogoName() == logo) {
                grid.getChildAt(i).findViewById(id("iv_icon")).performClick();
                idle(100);
                return;
            }
        }
        // Fails with the child count when the logo is absent or its child is not laid out.
        throw new AssertionError("no logo " + logo + " among " + grid.getChildCount());
    }

    // The account panel, opened from the grid's account logo.
    private Dialog accountPanel() throws Exception {
        clickLogo(GaeaGameLoginCenter.GAEALOGO);
        return GaeaGameLoginRegist.getInstance().dialogLoginCenter;
    }


    private int id(String name) {
        // Ids are resolved by name at run time from the activity's package resources.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private View find(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) find(dialog, name)).getText().toString();
    }

    private void type(Dialog dialog, String name, String text) {
        ((TextView) find(dialog, name)).setText(text);
    }

    private void click(Dialog dialog, String name) throws Exception {
        // performClick returns false when the view has no click listener, so the assert catches a
        // view that does nothing.
        assertTrue(find(dialog, name).performClick());
        idle(100);
    }

    private void backKey(Dialog dialog) throws Exception {
        // Only a key-down is dispatched, so whatever the dialogs do on Back must happen on the
        // down event.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    private static String read(String url) throws Exception {
        // try-with-resources closes the stream even when the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }


    private static void idle(long millis) throws InterruptedException {
        // Runs the queued main-thread work, sleeps so server replies on other threads can post
        // back, then runs what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
