/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai): it records from
 * the microphone, calls the listeners in the SDK's order, and Debian's pocketsphinx (US English)
 * recognises the speech of each voice flow. */
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

/** 16 kHz mono 16-bit PCM from the device microphone through AudioRecord. */
public class AudioRecordDataSource {
    public static final int SAMPLE_RATE = 16000;

    private AudioRecord audioRecord;

    public void start() throws ClientException {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE));
        } catch (RuntimeException e) {
            throw new ClientException("audio record init failed: " + e.getMessage());
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new ClientException("audio record init failed");
        }
        audioRecord.startRecording();
    }

    /** Blocks until samples arrive; returns how many were read, or a negative error. */
    public int read(short[] buffer, int length) {
        return audioRecord == null ? -1 : audioRecord.read(buffer, 0, length);
    }

    public void stop() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
