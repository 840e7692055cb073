/*
 * Notified through a no-argument onDismiss call on dismissal.
 */
package com.fenvero.common.toast;

public interface DismissListener {

    void onDismiss();
}
