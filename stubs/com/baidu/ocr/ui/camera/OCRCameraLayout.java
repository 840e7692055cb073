/* Stand-in for com.baidu.ocr.ui.camera.OCRCameraLayout (Baidu OCR SDK UI, not served by Maven Central): the layout holding the crop views. */
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OCRCameraLayout extends FrameLayout {
    public OCRCameraLayout(Context context) {
        this(context, null);
    }

    public OCRCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
