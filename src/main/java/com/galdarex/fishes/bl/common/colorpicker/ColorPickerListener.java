/*
 * Declares the three callbacks a ColorPickerDialog delivers. Each one passes the dialog itself, so
 * one listener can serve several dialogs.
 */
package com.galdarex.fishes.bl.common.colorpicker;

import com.galdarex.fishes.dialog.ColorPickerDialog;

/**
 * Receives the colour picker dialog's events: each change while dragging, the final choice, and
 * cancel.
 */
public interface ColorPickerListener {
    void onColorChanged(ColorPickerDialog dialog, int color);

    void onColorSelected(ColorPickerDialog dialog, int color);

    void onCancel(ColorPickerDialog dialog);
}
