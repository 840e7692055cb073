/* Stand-in for com.baidu.ocr.sdk.model.GeneralBasicParams (Baidu OCR SDK; the cloud OCR service can't be had here): the picture file a general text recognition reads. */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
