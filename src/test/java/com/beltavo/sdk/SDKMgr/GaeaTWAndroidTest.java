/*
 * Every test sees two kinds of result: the string CallSDK returns at once, which is "{}" in every
 * call checked here, and the later answers read back from the "Unity" log. begin clears the
 * statics the SDK keeps, then builds a GataRun, which supplies the MainActivity and a server that
 * records the requests it receives. start adds granted storage permissions and a successful init
 * on top of begin. Helpers drive the login dialog, hand activity results back, fake installed
 * packages and write image files. After each test, stop shuts down the login SDK and the run.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.beltavo.sdk.iflysdk.MainActivity;
import com.norravex.tgyhj.R;
import com.quadatix.android.gatasdkbase.upload.GataRun;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.permission.PermissionActivity;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabHelper;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The GaeaTWAndroid plugin's jobs, through SDKMgr.CallSDK as the game calls them; answers come back as CallLua. */
@RunWith(RobolectricTestRunner.class)
public class GaeaTWAndroidTest {
    /**
     * Both storage permissions, in the same order as the grant results the first test delivers to
     * PermissionActivity.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The product id that the pay test adds to IabHelper's catalog and then looks up in product
     * info.
     */
    private static final String GEMS = "standin.product.1";
    private GataRun run;
    private MainActivity activity;

    // MainActivity starts as in a new process: no game id, nobody logged in, no stored account, no products.
    private void begin() throws Exception {
        GaeaConfig.game_id = "";
        GaeaGame.LOGIN_AUTH_TOKEN = "";
        // The DAO singleton is reached by reflection. Any open instance is closed first, and then
        // the field is set to null.
        Field dao = GaeaGameDBDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        if (dao.get(null) != null) ((GaeaGameDBDao) dao.get(null)).close();
        dao.set(null, null);
        IabHelper.reset();
        // Building GataRun starts MainActivity, so the resets above have to happen first for the
        // activity to see them.
        run = new GataRun();
        activity = run.controller.get();
    }

    // The player has granted the storage permission; the game inits with its id.
    private void start() throws Exception {
        // The permissions are granted before begin, so MainActivity's startup finds them already
        // held. In the first test, begin alone makes it launch PermissionActivity instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        begin();
        // The server accepts game id 1001; the first test shows that an unknown id such as 4242 is
        // refused.
        call("init", "{\"language\":\"en-US\",\"gameId\":\"1001\"}");
        assertTrue(answer("initResult", 0).getBoolean("success"));
    }

    @After
    public void stop() {
        // The login SDK is shut down while the activity still exists, before run.stop tears the
        // activity down.
        GaeaGameLogin.getInstance().gaeaSDKonDestory(activity);
        run.stop();
    }

    private String call(String func, String json) {
        return activity.sdkMgr.CallSDK("GaeaTWAndroid", func, json);
    }

    private static List<String> lua(String func) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Unity")) {
            // The 19 characters of "GameEntry.CallLua: " are dropped, leaving the JSON. The quotes
            // around the name make the match exact, so "initResult" does not also match a longer
            // name that starts with it.
            if (l.msg.startsWith("GameEntry.CallLua: ") && l.msg.contains("\"func_name\":\"" + func + "\"")) found.add(l.msg.substring(19));
        }
        return found;
    }

    // The param of the game's n-th (from 0) CallLua answer named func, once it has come.
    private static JSONObject answer(String func, int n) throws Exception {
        // The log is scanned again on every poll until more than n answers have come; for example,
        // n = 1 waits for a second one.
        GataRun.until(() -> lua(func).size() > n);
        JSONObject message = new JSONObject(lua(func).get(n));
        // Every answer has to come from GaeaTWAndroid, not from another plugin logging under the
        // same tag.
        assertEquals("GaeaTWAndroid", message.getString("sdk_name"));
        return message.getJSONObject("param");
    }

    // The host hands the result of what the plugin started for a result to MainActivity, as Android does.
    private ShadowActivity.IntentForResult deliver(int resultCode, Intent data) {
        // Takes the oldest start-for-result that has not been consumed yet and feeds its result
        // back to MainActivity. The request is returned so that tests can check its request code
        // and extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    private JSONObject loginAsGuest() throws Exception {
        assertEquals("{}", call("showGaeaLoginCenter", "{}"));
        // The dialog only shows once the main looper has run.
        GataRun.idle(100);
        assertTrue(GaeaGameLoginCenter.dialogLoginCenter.isShowing());
        // Relies on the grid's child at index i being the icon at index i in the icon list.
        for (int i = 0; i < GaeaGameLoginCenter.icon.size(); i++) {
            if (GaeaGameLoginCenter.icon.get(i).getLogoName() == GaeaGameLoginCenter.GUESTLOGO) {
                GaeaGameLoginCenter.gv_logincenter.getChildAt(i).findViewById(R.id.iv_icon).performClick();
            }
        }
        JSONObject result = answer("showGaeaLoginCenterResult", 0);
        // The replacement orders the login starts end before the game goes on.
        GataRun.until(() -> ShadowLog.getLogsForTag("GaeaGamePayBase").stream().anyMatch(l -> l.msg.contains("pay finish")));
        return result;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private String file(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        // Writes a 4×3 RGB PNG even when the name ends in .mp4, since the tests only need the
        // path. The share photo test checks the height of 3.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    public void initSdkAsksForStorageThenTheGamesInitIsAnswered() throws Exception {
        begin();
        // With no permissions granted, MainActivity's startup launches PermissionActivity first.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(64, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granted, InitSDK inits with no game id yet, which the server refuses; the plugin stays uninitialized.
        GataRun.until(() -> run.server.receivedAt("/api/app-init").size() == 1);
        // The gameId is empty because begin cleared GaeaConfig.game_id.
        assertEquals("", run.server.receivedAt("/api/app-init").get(0).params().get("gameId"));

        // An init with no gameId sends no request and gives no answer. That is why the refusal
        // below is answer 0 and the request count is only 2 after it.
        assertEquals("{}", call("init", "{\"language\":\"en-US\"}"));
        call("init", "{\"language\":\"en-US\",\"gameId\":\"4242\"}");
        assertEquals("{\"success\":false,\"code\":1004,\"message\":\"unknown gameId: 4242\"}", answer("initResult", 0).toString());
        assertEquals(2, run.server.receivedAt("/api/app-init").size());
        assertEquals("{}", call("init", "{\"language\":\"en-US\",\"gameId\":\"1001\"}"));
        // This answer has index 1 because the answers pile up and index 0 is the earlier refusal.
        assertEquals("{\"success\":true,\"message\":\"Init Success\"}", answer("initResult", 1).toString());
        call("init", "{}");
        // Once init has succeeded, another init answers "already init" without a request, so the
        // count stays at 3.
        assertEquals("{\"success\":true,\"message\":\"already init\"}", answer("initResult", 2).toString());
        assertEquals(3, run.server.receivedAt("/api/app-init").size());

        assertEquals("{}", call("setLanguage", "{\"languageCode\":\"zh-Hant-TW\"}"));
        assertEquals("zh-Hant-TW", GaeaConfig.getLanguage());
        // setLanguage changes the SDK config and the activity's resource locale as well.
        assertEquals("zh-Hant-TW", activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    @Test
    public void aGuestLoginFromTheCenterThenTheUserCenterAndAnAdEvent() throws Exception {
        start();
        JSONObject login = loginAsGuest();
        assertEquals("guest login success", login.getString("type") + " " + login.getString("message"));
        JSONObject data = new JSONObject(login.getString("data"));
        // The server's loginTokens map each sign it issued to its user id.
        assertEquals(run.server.loginTokens.get(data.getString("sign")), data.getString("user_id"));
        assertEquals(GaeaGame.LOGIN_AUTH_TOKEN, data.getString("sign"));

        assertEquals("{}", call("createUserCenter", "{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleID\":\"r9\",\"roleName\":\"Hero\"}"));
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        // The page URL is compared only up to the '?'; the query is checked parameter by
        // parameter.
        assertEquals(run.server.url() + "ucenter/index", page.toString().substring(0, page.toString().indexOf('?')));
        assertEquals(GaeaGame.LOGIN_AUTH_TOKEN, page.getQueryParameter("loginToken"));
        assertEquals("r9 Hero One", page.getQueryParameter("roleId") + " " + page.getQueryParameter("roleName") + " " + page.getQueryParameter("serverName"));

        assertEquals("{}", call("gaeaAdPlayGame", "{\"eventName\":\"level_up\",\"serverID\":\"s1\",\"roleID\":\"r9\",\"level\":\"12\"}"));
        // The ad event is passed on to AppsFlyer, whose log line carries both the event name and
        // the role id.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.contains("level_up") && l.msg.contains("r9")));
    }

    @Test
    public void payAnswersSuccessCancelAndErrorFromTheHostsActivityResultAndProductInfo() throws Exception {
        start();
        IabHelper.addProduct(GEMS, "Gems", "100 gems", "0.99", "USD");
        loginAsGuest();
        String pay = "{\"serverId\":\"s1\",\"roleId\":\"r9\",\"roleLevel\":\"12\",\"gameOrder\":\"o-1\",\"productId\":\"" + GEMS + "\",\"payExt\":\"x\"}";
        String[] answers = {"{\"ret\":\"onSuccess\",\"message\":\"Consumed " + GEMS + "\"}",
                "{\"ret\":\"onCancel\",\"message\":\"Payment cancelled\"}",
                "{\"ret\":\"onError\",\"code\":4002,\"message\":\"IabResult: Purchase not paid. (response 6)\"}"};
        // Three rounds of the same order. Round 0 gets RESULT_OK with payPending data and should
        // succeed, round 1 gets RESULT_CANCELED and should be cancelled, and round 2 gets
        // RESULT_OK with an empty intent and should fail with 4002.
        for (int n = 0; n < 3; n++) {
            assertEquals("{}", call("gaeaPay", pay));
            GataRun.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            // Each round waits until the purchase flow has been started for a result, and expects
            // request code 1001 every time.
            assertEquals(1001, deliver(n == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, n == 0 ? IabHelper.payPending() : new Intent()).requestCode);
            assertEquals(answers[n], answer("gaeaPayResult", n).toString());
        }

        // "no.such" is not in the catalog, so only one product comes back.
        call("googleProductInfo", "{\"id_list\":[\"" + GEMS + "\",\"no.such\"]}");
        JSONObject info = answer("googleProductInfoResult", 0);
        assertEquals("onSuccess", info.getString("ret"));
        JSONArray products = new JSONArray(info.getString("message"));
        assertEquals(1, products.length());
        assertEquals(GEMS, products.getJSONObject(0).getString("productId"));
    }

    @Test
    public void facebookLinkAndPhotoAnswerFromTheHostsActivityResultOrToastWithoutTheApp() throws Exception {
        start();
        assertEquals("{}", call("shareFBLink", "{\"link\":\"https://game.example/invite\"}"));
        GataRun.idle(100);
        // Without the package, the share shows a toast and starts no activity.
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.facebook.katana");
        call("shareFBLink", "{\"link\":\"https://game.example/invite\"}");
        // The link goes out as the "link" extra, and the returned post_id becomes the success
        // message.
        assertEquals("https://game.example/invite", deliver(Activity.RESULT_OK, new Intent().putExtra("post_id", "post-1")).intent.getStringExtra("link"));
        assertEquals("{\"ret\":\"onSuccess\",\"message\":\"post-1\"}", answer("shareFBLinkResult", 0).toString());
        call("shareFBPhoto", "{\"mediaPath\":\"" + file("shot.png") + "\"}");
        ShadowActivity.IntentForResult photo = deliver(Activity.RESULT_CANCELED, new Intent().putExtra("error_message", "photo rejected"));
        // The first photo is the 4×3 bitmap that file() wrote, which is why its height is 3.
        assertEquals(3, ((Bitmap) photo.intent.getParcelableArrayListExtra("photos").get(0)).getHeight());
        // A cancelled result that carries an error_message is answered as onError, not onCancel.
        assertEquals("{\"ret\":\"onError\",\"code\":1004,\"message\":\"photo rejected\"}", answer("shareFBPhotoResult", 0).toString());
    }

    @Test
    public void videoAndInstagramSharesHandTheProvidersUriAndAFileOutsideItsRootsFails() throws Exception {
        start();
        install("com.facebook.katana");
        install("com.instagram.android");
        String clip = "{\"mediaPath\":\"" + file("clip.mp4") + "\"}";
        assertEquals("{}", call("shareFBVideo", clip));
        Uri uri = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The video goes to Facebook as a FileProvider uri under the files root, not as a file
        // path.
        assertEquals("content://com.norravex.tgyhj.provider/files/clip.mp4", uri.toString());
        call("shareInsPhoto", "{\"mediaPath\":\"" + file("shot.png") + "\"}");
        // Instagram shares open through a chooser, so the real share intent is the chooser's
        // EXTRA_INTENT.
        Intent instagram = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/* content://com.norravex.tgyhj.provider/files/shot.png", instagram.getType() + " " + instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        call("shareInsVideo", clip);
        instagram = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The Instagram video gets the same provider uri as the Facebook video.
        assertEquals("video/* " + uri, instagram.getType() + " " + instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        // A path outside the provider's roots still returns "{}". Nothing is started, and SDKBase
        // logs the failure as a CallSDK error.
        assertEquals("{}", call("shareInsVideo", "{\"mediaPath\":\"/outside/clip.mp4\"}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("SDKBase").stream().anyMatch(l -> l.msg.startsWith("CallSDK Error: GaeaTWAndroid shareInsVideo")));
    }
}
