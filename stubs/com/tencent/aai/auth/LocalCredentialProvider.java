/* Stand-in for Tencent Cloud real-time speech recognition SDK (com.tencent.aai): it records from
 * the microphone, calls the listeners in the SDK's order, and Debian's pocketsphinx (US English)
 * recognises the speech of each voice flow. */
package com.tencent.aai.auth;

/** Holds the secret key; the stand-in signs nothing with it. */
public class LocalCredentialProvider extends AbsCredentialProvider {
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }
}
