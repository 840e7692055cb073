/* Stand-in for com.baidu.speech.EventListener (Baidu cloud speech SDK, a service that can't be had here). */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
