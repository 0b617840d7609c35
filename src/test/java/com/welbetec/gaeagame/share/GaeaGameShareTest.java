/*
 * Checks that GaeaGameShare hands off to Facebook, Instagram and the system share sheet under
 * Robolectric. It reads the intents the activity started and feeds activity results back through
 * gaeaOnActivityResult. An app counts as installed only after install registers its package with
 * the shadow package manager. Files are written to the activity's files directory and exposed
 * through its FileProvider authority. Listener calls collect in a Heard list as strings such as
 * "success post-1". tearDown destroys the share so that no listener outlives its test.
 */
package com.welbetec.gaeagame.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.welbetec.gaeagame.share.instagram.GaeaGameInstagramShareUtil;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GaeaGameShareTest {
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String INSTAGRAM = "com.instagram.android";

    private Activity activity;
    private final Heard heard = new Heard();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        GaeaGameShare.gaeaSDKonDestory(activity);
    }

    private void install(String packageName) {
        // The package needs its ApplicationInfo to be installable in the shadow package manager;
        // tests that skip this get the not-installed toast instead.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    // A file of the game's, shared through the app's FileProvider as SDKGaeaTWAndroid does.
    private Uri provided(String name, byte[] content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content);
        // The authority is the package name plus .provider, which has to match the app's declared
        // provider.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    @Test
    public void facebookLinkAndPhotoAnswerWithTheResultTheFacebookAppGives() {
        install(FACEBOOK);
        // A Facebook link is started for a result, addressed to the Facebook package, with the URL
        // in the link extra.
        GaeaGameShare.shareFBLink(activity, "https://game.example/invite", heard);
        ShadowActivity.IntentForResult link = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FACEBOOK, link.intent.getPackage());
        assertEquals("https://game.example/invite", link.intent.getStringExtra("link"));
        // Every activity result reaches the share; one for another request is not the Facebook app's.
        GaeaGameShare.gaeaOnActivityResult(activity, link.requestCode + 1, Activity.RESULT_OK, new Intent());
        assertTrue(heard.isEmpty());
        GaeaGameShare.gaeaOnActivityResult(activity, link.requestCode, Activity.RESULT_OK, new Intent().putExtra("post_id", "post-1"));
        // A result with the matching request code and a post_id is reported as a success carrying
        // that id.
        assertEquals(List.of("success post-1"), heard);

        // A 4 by 3 bitmap lets the height check tell the photo from a swapped or resized one.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        GaeaGameShare.shareFBPhoto(activity, bitmap, heard);
        ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<Bitmap> photos = photo.intent.getParcelableArrayListExtra("photos");
        assertEquals(1, photos.size());
        assertEquals(3, photos.get(0).getHeight());
        // A cancel with no data is reported as "cancel share cancel".
        GaeaGameShare.gaeaOnActivityResult(activity, photo.requestCode, Activity.RESULT_CANCELED, null);
        GaeaGameShare.shareFBPhoto(activity, bitmap, heard);
        // The second result answers a fresh share under the same request code; a cancel carrying
        // error_message becomes error 1004 with that message.
        GaeaGameShare.gaeaOnActivityResult(activity, photo.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("error_message", "photo rejected"));
        assertEquals(List.of("success post-1", "cancel share cancel", "error 1004 photo rejected"), heard);

        // After the game's destroy a late result reaches no one.
        GaeaGameShare.gaeaSDKonDestory(activity);
        GaeaGameShare.gaeaOnActivityResult(activity, photo.requestCode, Activity.RESULT_OK, new Intent());
        // The count stays at 3.
        assertEquals(3, heard.size());
    }

    @Test
    public void withoutTheAppAToastSaysSoAndNothingStarts() throws Exception {
        GaeaGameShare.shareFBLink(activity, "https://game.example/invite", heard);
        // The toast is posted to the main looper, so the looper is idled before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        GaeaGameShare.shareInsVideo(activity, provided("clip.mp4", new byte[] {1}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        // No intent was started for either app, and the listener heard nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void facebookVideoAndInstagramGetTheProvidersContentUri() throws Exception {
        install(FACEBOOK);
        install(INSTAGRAM);
        // Only the byte count of this content matters; it is checked through the provider below.
        byte[] clip = {0, 0, 0, 0x18, 'f', 't', 'y', 'p'};
        Uri video = provided("clip.mp4", clip);
        // The shared file must appear as a content URI under the provider, not as a file path.
        assertEquals("content://com.norravex.tgyhj.provider/files/clip.mp4", video.toString());

        GaeaGameShare.shareFBVideo(activity, video);
        // Facebook video is a plain ACTION_SEND started without a result, so the listener is not
        // involved.
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals(FACEBOOK, facebook.getPackage());
        assertEquals("video/*", facebook.getType());
        Uri handed = facebook.getParcelableExtra(Intent.EXTRA_STREAM);
        // The app finds the file through the provider.
        try (Cursor found = activity.getContentResolver().query(handed, null, null, null, null)) {
            assertTrue(found.moveToFirst());
            assertEquals("clip.mp4", found.getString(found.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(clip.length, found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }

        Uri photo = provided("shot.png", new byte[] {1, 2});
        GaeaGameShare.shareInsPhoto(activity, photo);
        // Instagram shares come wrapped in a chooser, and the intent under EXTRA_INTENT is the one
        // addressed to Instagram.
        Intent instagram = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(INSTAGRAM, instagram.getPackage());
        assertEquals("image/*", instagram.getType());
        assertEquals(photo, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        GaeaGameShare.shareInsVideo(activity, video);
        instagram = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", instagram.getType());
        assertEquals(video, instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        // A picture is saved and handed over through the provider too.
        GaeaGameInstagramShareUtil.sharePhoto(activity, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), heard);
        // The content URI is unwrapped in two steps: chooser first, then the stream extra.
        Uri saved = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", saved.getScheme());
        try (Cursor found = activity.getContentResolver().query(saved, null, null, null, null)) {
            // A size above zero shows the bitmap was really written before being handed over.
            assertTrue(found.moveToFirst() && found.getLong(found.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        // The Instagram shares report nothing to the listener, even though sharePhoto was given
        // one.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void sharePhotoAndVideoOpenTheSystemShareSheet() throws Exception {
        Uri photo = provided("shot.png", new byte[] {1, 2});
        GaeaGameShare.sharePhoto(activity, photo);
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        // sharePhoto starts a chooser, not a send addressed to one app.
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The inner send has no package, so the system offers every app that accepts the type.
        assertNull(send.getPackage());
        assertEquals("image/*", send.getType());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));

        Uri video = provided("clip.mp4", new byte[] {3});
        GaeaGameShare.shareVideo(activity, video);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
