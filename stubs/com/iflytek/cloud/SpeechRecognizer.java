// Stand-in for iFlytek's SpeechRecognizer (no registry serves the SDK, and no served package
// recognises speech). It keeps the parameters it is given. With "audio_source" = "-2" and
// "asr_source_path" = a 16-bit little-endian mono PCM file, startListening reads that file on a
// background thread and reports on the main looper: begin, one volume (0..30, from the frame's RMS
// level) per 40 ms frame at 16 kHz, end, and a last result whose "ws" list is empty: it recognises
// no words. Any other audio source fails as a device with no microphone does: startListening
// returns an error code and onError reports it. stopListening ends the reading early (end and the
// result still come); cancel drops the events not yet delivered.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int ERROR_NO_AUDIO = 1;
    private static final int FRAME_BYTES = 1280; // 40 ms of 16 kHz 16-bit mono

    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    // The thread reading the current audio, null when not listening; events of an older one are dropped.
    private volatile Thread reader;

    /**
     * The listener is dropped and never called, unlike iFlytek's, which reports through it when
     * the engine is ready.
     */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    /**
     * A null value is stored as given; iFlytek's setParameter with "params" and null clears every
     * parameter, which this stub never does.
     */
    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public int startListening(final RecognizerListener listener) {
        final InputStream audio = openAudio();
        if (audio == null) {
            main.post(() -> listener.onError(new SpeechError(ERROR_NO_AUDIO,
                    "no audio: no microphone, and no readable asr_source_path with audio_source -2")));
            return ERROR_NO_AUDIO;
        }
        Thread thread = new Thread(() -> read(audio, listener), "SpeechRecognizer");
        reader = thread;
        thread.start();
        return 0;
    }

    public void stopListening() {
        Thread thread = reader;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void cancel() {
        stopListening();
        reader = null;
    }

    public boolean isListening() {
        return reader != null;
    }

    private InputStream openAudio() {
        String path = params.get("asr_source_path");
        try {
            return "-2".equals(params.get("audio_source")) && path != null ? new FileInputStream(path) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void read(InputStream audio, final RecognizerListener listener) {
        final Thread self = Thread.currentThread();
        post(self, listener::onBeginOfSpeech);
        try (InputStream in = audio) {
            byte[] frame;
            while (!self.isInterrupted() && (frame = in.readNBytes(FRAME_BYTES)).length > 0) {
                final byte[] data = frame;
                final int volume = volume(data);
                post(self, () -> listener.onVolumeChanged(volume, data));
            }
        } catch (IOException e) {
            post(self, () -> {
                reader = null;
                listener.onError(new SpeechError(ERROR_NO_AUDIO, "audio read failed: " + e.getMessage()));
            });
            return;
        }
        post(self, listener::onEndOfSpeech);
        post(self, () -> {
            reader = null;
            listener.onResult(new RecognizerResult("{\"ws\":[]}"), true);
        });
    }

    private void post(final Thread from, final Runnable event) {
        main.post(() -> {
            if (reader == from) {
                event.run();
            }
        });
    }

    // -60 dB of full scale or quieter gives 0, full scale gives 30.
    private static int volume(byte[] pcm) {
        ShortBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int count = samples.remaining();
        double sum = 0;
        while (samples.hasRemaining()) {
            double sample = samples.get();
            sum += sample * sample;
        }
        double rms = count == 0 ? 0 : Math.sqrt(sum / count);
        if (rms < 1) {
            return 0;
        }
        return (int) Math.max(0, Math.min(30, Math.round((20 * Math.log10(rms / 32768) + 60) / 2)));
    }
}
