// The host example: plays the Unity game's side and nothing more. Robolectric starts MainActivity;
// each line of the calls file (-Dcalls=FILE; "SDK FUNC JSON", or "IatDemo METHOD ARG...", # comments)
// goes to MainActivity's SDKMgr.CallSDK or to that static IatDemo method, the main looper runs until
// the answers stop coming, and every return value and UnitySendMessage is printed.
// Run: mvn -q test -Dtest=GameHost -Dcalls=examples/calls.txt
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltavo.sdk.iflysdk.MainActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] part = line.split("\\s+", 3);
            Object answer;
            if (part[0].equals("IatDemo")) {
                String[] args = part.length > 2 ? part[2].split("\\s+") : new String[0];
                answer = callIatDemo(part[1], args);
            } else {
                answer = activity.sdkMgr.CallSDK(part[0], part[1], part.length > 2 ? part[2] : "{}");
            }
            System.out.println("> " + line + "\n< " + answer);
            settle();
        }
    }

    private static Object callIatDemo(String name, String[] args) throws Exception {
        for (Method m : Class.forName("com.beltavo.sdk.iflysdk.IatDemo").getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(null, (Object[]) args);
            }
        }
        throw new NoSuchMethodException("IatDemo." + name + Arrays.toString(args));
    }

    // Runs the main looper until nothing new is logged for half a second (ten seconds at most), so
    // answers that come back from background work are delivered and printed.
    private static void settle() throws InterruptedException {
        int seen = -1;
        for (int quiet = 0, round = 0; quiet < 5 && round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = ShadowLog.getLogs().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(100);
        }
    }
}
