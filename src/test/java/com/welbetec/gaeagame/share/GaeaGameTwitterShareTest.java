/*
 * Runs Twitter sharing through the web-view authorization and the posting that follows, against a
 * StandInServer the SDK is pointed at. Each share opens a dialog whose WebView the test finds
 * through GataRun. The test signs in by fetching the page itself and hands the callback back to
 * the web view's client. The server records the uploads and status updates, which the tests read
 * back by arrival index. setUp clears the share's static handler before initialising the SDK, and
 * tearDown clears twitter4j's base-URL system properties and stops the server.
 */
package com.welbetec.gaeagame.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quadatix.android.gatasdkbase.upload.GataRun.until;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.webkit.WebView;

import com.norravex.tgyhj.standin.StandInServer;
import com.quadatix.android.gatasdkbase.upload.GataRun;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.share.twitter.GaeaGameTwitterShare;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaeaGameTwitterShareTest {
    private StandInServer server;
    private Activity activity;
    private final Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        GataRun.pointAt(server);
        // A fresh start for the share's process-wide handler.
        GaeaGameTwitterShare.gaeaTwitterHandler = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GataRun.initGaea(activity);
    }

    @After
    public void tearDown() {
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("twitter4j.uploadBaseURL");
        server.stop();
    }

    @Test
    public void textPhotosAndVideoArePostedAfterTheAuthorizationPage() throws Exception {
        // A text-only share posts its status once tom_t authorizes, and the listener then hears
        // success.
        GaeaGameShare.shareTwitterText(activity, "Level 12!", heard);
        authorize("tom_t");
        until(() -> heard.size() == 1);
        assertEquals("success update status successful", heard.get(0));
        assertEquals("Level 12!", posted(0).get("status"));

        // The next share comes from another screen, after the first one closed.
        activity.finish();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two PNGs of different sizes are written with ImageIO, and their paths go in a mutable
        // ArrayList.
        ArrayList<String> shots = new ArrayList<>(List.of(png(5, 7).getPath(), png(2, 3).getPath()));
        GaeaGameShare.shareTwitterPhoto(activity, "Two shots", shots, heard);
        until(() -> GataRun.shownWebView() != null);
        // The dialog's web view is built on the new activity, reached through the ContextWrapper's
        // base context.
        assertSame(activity, ((ContextWrapper) GataRun.shownWebView().getContext()).getBaseContext());
        authorize("tom_t");
        until(() -> heard.size() == 2);
        assertEquals("success upload photos and text successful", heard.get(1));
        assertEquals("Two shots", posted(1).get("status"));
        // Each photo is uploaded by itself, so the status carries two comma-separated media ids.
        assertEquals(2, posted(1).get("media_ids").split(",").length);

        File clip = File.createTempFile("clip", ".mp4");
        // The clip is 300 KiB of zeros, 307200 bytes.
        Files.write(clip.toPath(), new byte[300 * 1024]);
        GaeaGameShare.shareTwitterVideo(activity, "My run", clip.getPath(), heard);
        authorize("tom_t");
        until(() -> heard.size() == 3);
        assertEquals("success upload video and text successful", heard.get(2));
        // The status carries the id of the chunked upload it finished.
        List<StandInServer.Request> uploads = server.receivedAt("/1.1/media/upload.json");
        Map<String, String> finished = uploads.get(uploads.size() - 1).params();
        // The last upload request is the FINALIZE step, and its media_id is the one the status
        // must name.
        assertEquals("FINALIZE", finished.get("command"));
        assertEquals("My run", posted(2).get("status"));
        assertEquals(finished.get("media_id"), posted(2).get("media_ids"));
    }

    @Test
    public void twittersErrorCodeReachesTheListenerAndNothingIsPosted() throws Exception {
        File notAPicture = File.createTempFile("notes", ".png");
        Files.write(notAPicture.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        // A .png file that holds text is rejected by the media upload.
        GaeaGameShare.shareTwitterPhoto(activity, "Oops", new ArrayList<>(List.of(notAPicture.getPath())), heard);
        authorize("tom_t");
        until(() -> heard.size() == 1);
        // Twitter's code 324 reaches the listener at the start of the error text, and the assert
        // prints the text when it fails.
        assertTrue(heard.get(0), heard.get(0).startsWith("error 324 "));
        // The failed upload stops the share before any status update is sent.
        assertTrue(server.receivedAt("/1.1/statuses/update.json").isEmpty());
    }

    @Test
    public void aDeniedAuthorizationCancelsTheShare() throws Exception {
        GaeaGameShare.shareTwitterText(activity, "Level 12!", heard);
        until(() -> GataRun.shownWebView() != null);
        WebView web = GataRun.shownWebView();
        // The callback with denied=t goes straight to the client, skipping the authorization page;
        // the cancel arrives without waiting, and the web view is closed.
        shadowOf(web).getWebViewClient().onPageStarted(web, GaeaConfig.oauthCallback_twitter + "?denied=t", null);
        assertEquals(List.of("cancel authorization denied"), heard);
        assertNull(GataRun.shownWebView());
    }

    private Map<String, String> posted(int i) {
        // The i-th status update in arrival order.
        return server.receivedAt("/1.1/statuses/update.json").get(i).params();
    }

    private static File png(int width, int height) throws Exception {
        File file = File.createTempFile("shot", ".png");
        // A new TYPE_INT_RGB image is all black, which is enough for a valid PNG of the given
        // size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    // The host plays the browser: it signs in on the stand-in's authorization page that the share's dialog
    // loaded, and hands the callback the page sends it on to back to the web view's client.
    private void authorize(String name) throws Exception {
        // The web view may appear only after the share call returns, so authorize waits for it
        // itself.
        until(() -> GataRun.shownWebView() != null);
        WebView web = GataRun.shownWebView();
        String page;
        // screen_name is appended with &, so the last loaded URL must already carry a query.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl() + "&screen_name=" + name).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, next.find());
        // &amp; is unescaped because the url is taken from HTML.
        shadowOf(web).getWebViewClient().onPageStarted(web, next.group(1).replace("&amp;", "&"), null);
    }


}
