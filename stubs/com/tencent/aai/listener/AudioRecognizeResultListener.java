/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai). No served package
 * recognises speech here: the stand-in records from the microphone, calls the listeners in the
 * SDK's order and reports no recognised text. */
package com.tencent.aai.listener;

import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

public interface AudioRecognizeResultListener {
    void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int index);

    void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int index);

    void onSuccess(AudioRecognizeRequest request, String result);

    void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException);
}
