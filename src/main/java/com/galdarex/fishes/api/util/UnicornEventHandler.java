/*
 * Implements UnicornEventBase with only a constructor, which stores the given context as passed in
 * a final field.
 */
package com.galdarex.fishes.api.util;

import android.content.Context;

import com.qiyukf.unicorn.api.event.UnicornEventBase;

/**
 * Handler that MyApplication's Qiyu event factory returns for event type 5. It keeps the application
 * context the factory passes in.
 */
public class UnicornEventHandler implements UnicornEventBase {
    private final Context context;

    public UnicornEventHandler(Context context) {
        this.context = context;
    }
}
