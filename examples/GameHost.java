// The host example: plays the Unity game's side and nothing more. The stand-in server starts on a
// loopback port and every server setting points at it (GATA, passport, Twitter and Facebook OAuth,
// twitter4j); the player has allowed storage access; Robolectric starts MainActivity; each line of the
// calls file (-Dcalls=FILE; "SDK FUNC JSON", "IatDemo|GATAExtras METHOD ARG...", or "Activity
// background SECONDS" / "Activity foreground", # comments; $FILES is the app's files folder) goes to
// MainActivity's SDKMgr.CallSDK, to that static method, or moves the Activity (the clock runs on
// while in the background); the main looper runs until the answers stop coming, and every return
// value, UnitySendMessage, toast, started Activity and call error is printed, then the events the stand-in server received.
// Run: mvn -q test -Dtest=GameHost -Dcalls=examples/calls.txt
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.beltavo.sdk.iflysdk.MainActivity;
import com.norravex.tgyhj.standin.GataPaths;
import com.norravex.tgyhj.standin.StandInServer;
import com.quadatix.android.gatasdkbase.upload.GataRun;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's id and key go into GataPaths before MainActivity starts, so every event posted from
 * launch on can be checked for a signature at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void play() throws Exception {
        StandInServer server = StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        GataPaths.APP_KEYS.put(GATAGameInfo.getAppId(app), GATAGameInfo.getAppKey(app));
        // This comes before the Activity is built, so the first requests MainActivity's start
        // sends already go to this server.
        GataRun.pointAt(server);
        // Storage access is granted before setup(), as the player has already allowed it.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        System.out.println("Stand-in server at " + server.url());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("MainActivity started");
        // Without -Dcalls the file examples/calls.txt is read.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            // $FILES is replaced before the empty and comment checks, so a line that becomes empty
            // is skipped.
            line = line.trim().replace("$FILES", activity.getFilesDir().getPath());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The line splits into at most three parts, so the JSON or argument list keeps its
            // inner spaces: "SDK FUNC {"a": 1}" gives "SDK", "FUNC" and "{"a": 1}".
            String[] part = line.split("\\s+", 3);
            System.out.println("> " + line);
            Object answer;
            if (STATICS.containsKey(part[0])) {
                // With no arguments the array is empty, so only zero-parameter methods match.
                String[] args = part.length > 2 ? part[2].split("\\s+") : new String[0];
                answer = callStatic(STATICS.get(part[0]), part[1], args);
            } else if (part[0].equals("Activity")) {
                // A missing seconds value means 0, so the clock does not move.
                answer = move(controller, part[1], part.length > 2 ? Integer.parseInt(part[2]) : 0);
            } else {
                // Without a JSON part, "{}" is passed.
                answer = activity.sdkMgr.CallSDK(part[0], part[1], part.length > 2 ? part[2] : "{}");
            }
            System.out.println("< " + answer);
            // Settling after each line prints answers from background work under the line that
            // caused them.
            settle(server);
            shown(activity);
        }
        // Three more rounds with a second's pause each give late uploads time to reach the server
        // before its events are listed.
        for (int round = 0; round < 3; round++) {
            settle(server);
            Thread.sleep(1000);
        }
        System.out.println("The stand-in server received:");
        for (JSONObject event : GataPaths.events(server)) {
            System.out.println("  dataType " + event.get("dataType") + (GataPaths.signed(event) ? " signed: " : " NOT SIGNED: ") + event);
        }
        server.stop();
    }

    private static final Map<String, String> STATICS = Map.of("IatDemo", "com.beltavo.sdk.iflysdk.IatDemo",
            "GATAExtras", "com.quadatix.android.gatasdkbase.GATAExtras");

    // Calls the static method whose parameters the words convert to (text, whole numbers, enum names).
    private static Object callStatic(String cls, String name, String[] args) throws Exception {
        // The first public method with this name and argument count whose parameters all convert
        // is called. A failed int, long or enum conversion throws IllegalArgumentException, which
        // moves on to the next overload.
        for (Method m : Class.forName(cls).getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++) {
                        values[i] = convert(m.getParameterTypes()[i], args[i]);
                    }
                } catch (IllegalArgumentException notThisOne) {
                    continue;
                }
                // The receiver is null, so only static methods can be called this way.
                return m.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(cls + "." + name + Arrays.toString(args));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Class<?> type, String word) {
        // Any other parameter type gets the word unchanged, so a type that is not String fails
        // inside invoke rather than here.
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, word);
        }
        return word;
    }

    // The Activity goes to the background (and the clock runs on for the given seconds) or comes back.
    private static String move(ActivityController<MainActivity> controller, String where, int seconds) {
        if (where.equals("background")) {
            // pause then stop, and later restart then resume, keep the lifecycle order.
            controller.pause().stop();
            // idleFor moves the main looper's clock, so delayed tasks that fall due in those
            // seconds run, such as a five-minute collector.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        } else {
            controller.restart().resume();
        }
        return "Activity " + where;
    }

    /**
     * These count what has already been printed, across all lines.
     */
    private static int toasts, logs;

    // Prints what the player saw since the last line (a toast, an Activity started) and the calls' errors.
    private static void shown(MainActivity activity) {
        // Only the latest toast's text is printed, even if several were shown since the last line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity hands out each started Intent once, so none is printed twice.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + started.toUri(0));
        }
        // Only ERROR entries under the tag "SDKBase" are printed. logs keeps its place between
        // lines.
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("SDKBase");
        for (; logs < calls.size(); logs++) {
            if (calls.get(logs).type == Log.ERROR) System.out.println("  " + calls.get(logs).msg);
        }
    }

    // Runs the main looper until nothing new is logged or received for half a second (ten seconds at most), so
    // answers that come back from background work are delivered and printed.
    private static void settle(StandInServer server) throws InterruptedException {
        // seen starts at -1, so the first round never counts as quiet.
        int seen = -1;
        // Five quiet rounds of 100 ms make the half second; 100 rounds make the ten-second cap.
        for (int quiet = 0, round = 0; quiet < 5 && round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A new log line or a newly received request both reset the quiet count.
            int now = ShadowLog.getLogs().size() + server.received.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(100);
        }
    }
}
