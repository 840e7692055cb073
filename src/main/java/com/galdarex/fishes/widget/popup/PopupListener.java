/*
 * A popup reports to one implementation, and each implementation must provide all three methods
 * even when its popup uses only some.
 */
package com.galdarex.fishes.widget.popup;

/**
 * Receives a popup's choice (its text and type) or its confirm / cancel buttons.
 */
public interface PopupListener {
    void onSelect(String msg, int type);

    void onConfirm();

    void onCancel();
}
