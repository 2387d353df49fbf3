/* Stand-in for Baidu OCR SDK's error (com.baidu.ocr.sdk.exception). */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
