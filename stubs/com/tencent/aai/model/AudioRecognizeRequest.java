/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai): it records from
 * the microphone, calls the listeners in the SDK's order, and Debian's pocketsphinx (US English)
 * recognises the speech of each voice flow. */
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecognizeRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int requestId = NEXT_ID.getAndIncrement();
    private final AudioRecordDataSource dataSource;

    private AudioRecognizeRequest(AudioRecordDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int getRequestId() {
        return requestId;
    }

    public AudioRecordDataSource getDataSource() {
        return dataSource;
    }

    public static class Builder {
        private AudioRecordDataSource dataSource;

        public Builder pcmAudioDataSource(AudioRecordDataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(dataSource != null ? dataSource : new AudioRecordDataSource());
        }
    }
}
