/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai). No served package
 * recognises speech here: the stand-in records from the microphone, calls the listeners in the
 * SDK's order and reports no recognised text. */
package com.tencent.aai.model;

public class AudioRecognizeResult {
    /** The stand-in recognises nothing, so it never hands out a result. */
    private String text;

    public String getText() {
        return text;
    }
}
