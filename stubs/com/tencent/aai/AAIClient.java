/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai): it records from
 * the microphone, calls the listeners in the SDK's order, and Debian's pocketsphinx (US English)
 * recognises the speech of each voice flow. */
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import speech.Pocketsphinx;

/**
 * Records on the calling thread until stopAudioRecognize or a silence time-out. Order of the
 * callbacks: onStartRecord, then per 40 ms frame onNextAudioData (and onVoiceVolume every
 * minVolumeCallbackTime); a voice flow (volume above the voice threshold) gives onVoiceFlowStart,
 * onVoiceFlowStartRecognize, and after minAudioFlowSilenceTime of silence
 * onVoiceFlowFinishRecognize, onVoiceFlowFinish; no voice within audioFlowSilenceTimeOut gives
 * onFirstVoiceFlowTimeout / onNextVoiceFlowTimeout and, with silent detection on, ends the
 * recognition; at the end onStopRecord and onSuccess with the whole text. Each voice flow's audio,
 * with the silence since the previous flow or time-out, is recognised on a worker thread; a flow with words gives
 * onSliceSuccess and onSegmentSuccess with its voiceId as the index, one with none gives nothing.
 */
public class AAIClient {
    private static final int FRAME_MILLIS = 40;
    private static final int VOICE_VOLUME = 10;

    private final Set<Integer> stopped = Collections.synchronizedSet(new HashSet<Integer>());

    public AAIClient(Context context, int appid, int projectId, String secretId,
                     AbsCredentialProvider credentialProvider) throws ClientException {
        if (context == null || secretId == null || credentialProvider == null) {
            throw new ClientException("invalid client parameters");
        }
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener,
                                    AudioRecognizeTimeoutListener timeoutListener,
                                    AudioRecognizeConfiguration configuration) {
        AudioRecordDataSource source = request.getDataSource();
        try {
            source.start();
        } catch (ClientException e) {
            resultListener.onFailure(request, e, null);
            return;
        }
        stateListener.onStartRecord(request);

        int frame = AudioRecordDataSource.SAMPLE_RATE * FRAME_MILLIS / 1000;
        short[] buffer = new short[frame];
        long start = now();
        long lastVoice = start;
        long lastVolume = 0;
        boolean inVoice = false;
        boolean anyVoice = false;
        int voiceId = 0;
        ByteArrayOutputStream flow = new ByteArrayOutputStream();
        ExecutorService recognizer = Executors.newSingleThreadExecutor();
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        while (!stopped.contains(request.getRequestId())) {
            long frameStart = now();
            int read = source.read(buffer, frame);
            if (read < 0) {
                break;
            }
            stateListener.onNextAudioData(buffer, read);
            int volume = volume(buffer, read);
            for (int i = 0; i < read; i++) {
                flow.write(buffer[i]);
                flow.write(buffer[i] >> 8);
            }
            long now = now();
            if (now - lastVolume >= configuration.getMinVolumeCallbackTime()) {
                stateListener.onVoiceVolume(request, volume);
                lastVolume = now;
            }
            if (volume >= VOICE_VOLUME) {
                lastVoice = now;
                if (!inVoice) {
                    inVoice = true;
                    anyVoice = true;
                    stateListener.onVoiceFlowStart(request, voiceId);
                    stateListener.onVoiceFlowStartRecognize(request, voiceId);
                }
            } else if (inVoice && now - lastVoice >= configuration.getMinAudioFlowSilenceTime()) {
                inVoice = false;
                recognize(recognizer, request, resultListener, flow.toByteArray(), voiceId, heard);
                flow.reset();
                stateListener.onVoiceFlowFinishRecognize(request, voiceId);
                stateListener.onVoiceFlowFinish(request, voiceId);
                voiceId++;
            } else if (!inVoice && now - lastVoice >= configuration.getAudioFlowSilenceTimeOut()) {
                if (anyVoice) {
                    timeoutListener.onNextVoiceFlowTimeout(request);
                } else {
                    timeoutListener.onFirstVoiceFlowTimeout(request);
                }
                if (configuration.isSilentDetectTimeOut()) {
                    break;
                }
                flow.reset();
                lastVoice = now;
            }
            // The microphone delivers FRAME_MILLIS of audio per frame; keep that pace.
            long rest = FRAME_MILLIS - (now() - frameStart);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (inVoice) {
            recognize(recognizer, request, resultListener, flow.toByteArray(), voiceId, heard);
            stateListener.onVoiceFlowFinishRecognize(request, voiceId);
            stateListener.onVoiceFlowFinish(request, voiceId);
        }
        source.stop();
        stopped.remove(request.getRequestId());
        stateListener.onStopRecord(request);
        recognizer.shutdown();
        try {
            recognizer.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        resultListener.onSuccess(request, String.join(" ", heard));
    }

    /** Hands one voice flow's PCM to pocketsphinx; its words reach the listener as that flow's result. */
    private static void recognize(ExecutorService recognizer, AudioRecognizeRequest request,
                                  AudioRecognizeResultListener resultListener, byte[] pcm, int voiceId,
                                  List<String> heard) {
        recognizer.execute(() -> {
            try {
                String text = String.join(" ", Pocketsphinx.recognize(pcm));
                if (!text.isEmpty()) {
                    heard.add(text);
                    AudioRecognizeResult result = new AudioRecognizeResult(text);
                    resultListener.onSliceSuccess(request, result, voiceId);
                    resultListener.onSegmentSuccess(request, result, voiceId);
                }
            } catch (Exception e) {
                resultListener.onFailure(request, new ClientException("recognition failed: " + e), null);
            }
        });
    }

    public boolean stopAudioRecognize(int requestId) {
        stopped.add(requestId);
        return true;
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    /** Loudness 0..100 of a frame (RMS against full scale). */
    private static int volume(short[] buffer, int length) {
        if (length <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (double) buffer[i] * buffer[i];
        }
        double rms = Math.sqrt(sum / length);
        return (int) Math.min(100, rms * 100 / Short.MAX_VALUE);
    }
}
