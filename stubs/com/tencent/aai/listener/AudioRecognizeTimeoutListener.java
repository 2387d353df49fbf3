/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai): it records from
 * the microphone, calls the listeners in the SDK's order, and Debian's pocketsphinx (US English)
 * recognises the speech of each voice flow. */
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeTimeoutListener {
    void onFirstVoiceFlowTimeout(AudioRecognizeRequest request);

    void onNextVoiceFlowTimeout(AudioRecognizeRequest request);
}
