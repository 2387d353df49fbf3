/* Stand-in for Baidu OCR SDK's recognition result (com.baidu.ocr.sdk.model): one WordSimple per
 * recognised line. */
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {
    private final List<? extends WordSimple> wordList;

    public GeneralResult(List<? extends WordSimple> wordList) {
        this.wordList = wordList;
    }

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }
}
