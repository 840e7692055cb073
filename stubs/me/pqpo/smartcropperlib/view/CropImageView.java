/* Stand-in for me.pqpo.smartcropperlib.view.CropImageView (SmartCropper, not served by Maven Central): an ImageView; callers bind it only. */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
