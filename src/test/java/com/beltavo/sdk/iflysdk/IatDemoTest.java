/*
 * Has IatDemo recognize audio from a PCM file and checks the messages it sends back to the game,
 * which are logged under "Unity" with the prefix "Speech.CallLua: ". A run that succeeds sends
 * IFlyBegin, then IFlyVolumeChanged reports, then IFlyEnd, then IFlyResult. A missing file gives a
 * single IFlyError whose code equals what Start returned. events polls the main looper and the log
 * until a result or an error arrives.
 */
package com.beltavo.sdk.iflysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.quadatix.android.gatasdkbase.upload.GataRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IatDemoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GataRun game;

    @Before
    public void startGame() throws Exception {
        // MainActivity starts as the game starts it, its plugins reaching the stand-in server.
        game = new GataRun();
        IatDemo.Init("12345678", "Speech");
        // The tests rely on this setting so that Start reads the file named by asr_source_path.
        IatDemo.SetParameter("audio_source", "-2");
    }

    @After
    public void stopGame() {
        game.stop();
    }

    @Test
    public void startReadsThePcmFileAndReportsVolumesThatFollowItsLoudness() throws Exception {
        // 0.2 s of silence, then 0.2 s of a loud tone: 16 kHz, 16-bit little-endian mono.
        ByteBuffer pcm = ByteBuffer.allocate(12800).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 6400; i++) {
            // A sine of amplitude 8000 with a period of 2π·5 ≈ 31.4 samples, about 509 Hz at 16
            // kHz.
            pcm.putShort((short) (i < 3200 ? 0 : 8000 * Math.sin(i / 5.0)));
        }
        File file = tmp.newFile("hello.pcm");
        Files.write(file.toPath(), pcm.array());
        IatDemo.SetParameter("asr_source_path", file.getPath());
        // 0 means recognition started.
        assertEquals(0, IatDemo.Start());

        List<JSONObject> events = events();
        assertEquals("IFlyBegin", events.get(0).getString("func_name"));
        List<Integer> volumes = new ArrayList<>();
        // Skips IFlyBegin at the front and the last two messages, IFlyEnd and the result, leaving
        // only volume reports.
        for (JSONObject e : events.subList(1, events.size() - 2)) {
            assertEquals("IFlyVolumeChanged", e.getString("func_name"));
            volumes.add(e.getJSONObject("param").getInt("volume"));
        }
        // Ten reports over 0.4 s; the first five are taken as the silent half and the last five as
        // the loud half.
        assertEquals(10, volumes.size());
        int silent = volumes.subList(0, 5).stream().max(Integer::compare).get();
        int loud = volumes.subList(5, 10).stream().min(Integer::compare).get();
        // Even the loudest silent report has to be below the quietest loud one; the whole list is
        // printed on failure.
        assertTrue(volumes.toString(), silent < loud);
        assertEquals("IFlyEnd", events.get(events.size() - 2).getString("func_name"));
        JSONObject result = events.get(events.size() - 1).getJSONObject("param");
        assertTrue(result.getBoolean("is_last"));
        assertEquals("", result.getString("result"));
        // Pure tone recognizes no words, so the result text is empty and its "ws" array has no
        // entries.
        assertEquals(0, new JSONObject(result.getString("get_result_string")).getJSONArray("ws").length());
    }

    @Test
    public void startWithNoAudioFileReportsTheErrorCodeItReturns() throws Exception {
        IatDemo.SetParameter("asr_source_path", new File(tmp.getRoot(), "missing.pcm").getPath());
        int code = IatDemo.Start();
        assertNotEquals(0, code);
        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals("IFlyError", events.get(0).getString("func_name"));
        assertEquals(code, events.get(0).getJSONObject("param").getInt("error_code"));
    }

    // Runs the main looper until the last message the game gets is a result or an error (ten seconds at most).
    private static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // 100 rounds with a 100 ms sleep each give the ten seconds. If no result or error comes,
        // whatever arrived is returned.
        for (int round = 0; round < 100; round++) {
            // Runs pending main-thread tasks so that messages posted to it get delivered and
            // logged.
            shadowOf(Looper.getMainLooper()).idle();
            // ShadowLog keeps every line, so the list is rebuilt from scratch each round rather
            // than appended to.
            events.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith("Speech.CallLua: ")) {
                    events.add(new JSONObject(item.msg.substring("Speech.CallLua: ".length())));
                }
            }
            String last = events.isEmpty() ? "" : events.get(events.size() - 1).getString("func_name");
            if (last.equals("IFlyResult") || last.equals("IFlyError")) {
                break;
            }
            Thread.sleep(100);
        }
        return events;
    }
}
