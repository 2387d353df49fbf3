/* Stand-in for Baidu OCR SDK's general recognition parameters (com.baidu.ocr.sdk.model);
 * tesseract finds the direction itself. */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    private File imageFile;

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
