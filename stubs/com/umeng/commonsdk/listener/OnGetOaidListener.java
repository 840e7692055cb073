/* Stand-in for com.umeng.commonsdk.listener.OnGetOaidListener (Umeng analytics/share SDK, a service that can't be had here). */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
