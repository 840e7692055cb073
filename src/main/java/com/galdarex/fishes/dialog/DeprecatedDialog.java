/*
 * A deprecated subclass that adds no behaviour of its own to VipPayDialog2.
 */
package com.galdarex.fishes.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

@Deprecated
public class DeprecatedDialog extends VipPayDialog2 {
    /**
     * Hands the context unchanged to the parent constructor.
     */
    public DeprecatedDialog(@NonNull Context context) {
        super(context);
    }
}
