/*
 * RxBus tag strings; TAG_RECORD must stay equal to RecordService's literal "record" subscriber
 * tag.
 */
package com.galdarex.fishes.business.rxbus;

public class TagNames {
    public static final String TAG_MUSIC = "music";
    public static final String TAG_RECORD = "record";
    public static final String TAG_REFRESH = "refresh";
}
