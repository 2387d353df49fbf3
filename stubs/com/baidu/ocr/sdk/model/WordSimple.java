/* Stand-in for Baidu OCR SDK's recognised line (com.baidu.ocr.sdk.model). */
package com.baidu.ocr.sdk.model;

public class WordSimple {
    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
