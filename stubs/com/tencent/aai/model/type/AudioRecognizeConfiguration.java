/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai): it records from
 * the microphone, calls the listeners in the SDK's order, and Debian's pocketsphinx (US English)
 * recognises the speech of each voice flow. */
package com.tencent.aai.model.type;

public class AudioRecognizeConfiguration {
    boolean silentDetectTimeOut;
    int audioFlowSilenceTimeOut = 5000;
    int minAudioFlowSilenceTime = 2000;
    int minVolumeCallbackTime = 80;

    public boolean isSilentDetectTimeOut() {
        return silentDetectTimeOut;
    }

    public int getAudioFlowSilenceTimeOut() {
        return audioFlowSilenceTimeOut;
    }

    public int getMinAudioFlowSilenceTime() {
        return minAudioFlowSilenceTime;
    }

    public int getMinVolumeCallbackTime() {
        return minVolumeCallbackTime;
    }

    public static class Builder {
        private final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration();

        /** true: recognition ends when no voice comes within audioFlowSilenceTimeOut. */
        public Builder setSilentDetectTimeOut(boolean silentDetectTimeOut) {
            configuration.silentDetectTimeOut = silentDetectTimeOut;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int millis) {
            configuration.audioFlowSilenceTimeOut = millis;
            return this;
        }

        public Builder minAudioFlowSilenceTime(int millis) {
            configuration.minAudioFlowSilenceTime = millis;
            return this;
        }

        public Builder minVolumeCallbackTime(int millis) {
            configuration.minVolumeCallbackTime = millis;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return configuration;
        }
    }
}
