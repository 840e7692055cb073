/* Stand-in for com.baidu.speech.EventManager (Baidu cloud speech SDK, a service that can't be had here). */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
