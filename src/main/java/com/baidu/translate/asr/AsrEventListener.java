/*
 * Single-method callback; the state argument tells whether the record is interim or final.
 */
package com.baidu.translate.asr;

import com.baidu.translate.asr.recognition.RecognitionRecord;

/**
 * Receives what a recognizer produces: state 1 carries partial recognised text, state 0 the final
 * record (a result, or an error in its error code and message).
 */
public interface AsrEventListener {
    void onResult(int state, RecognitionRecord record);
}
