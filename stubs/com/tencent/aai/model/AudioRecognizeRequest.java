/* Stand-in for com.tencent.aai.model.AudioRecognizeRequest (Tencent Cloud real-time speech recognition SDK, not served here): the audio source and the engine's options. */
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

import java.util.HashMap;
import java.util.Map;

public class AudioRecognizeRequest {
    private final AudioRecordDataSource dataSource;
    /**
     * The builder fills this map, but nothing in this stub reads it, so engine model, filter and
     * word-info settings change nothing here; the real SDK sends these settings with the
     * recognition request.
     */
    private final Map<String, Object> options;

    private AudioRecognizeRequest(Builder builder) {
        this.dataSource = builder.dataSource;
        this.options = new HashMap<>(builder.options);
    }

    public AudioRecordDataSource getPcmAudioDataSource() {
        return dataSource;
    }

    public static class Builder {
        private AudioRecordDataSource dataSource;
        private final Map<String, Object> options = new HashMap<>();

        public Builder pcmAudioDataSource(AudioRecordDataSource source) {
            this.dataSource = source;
            return this;
        }

        public Builder setEngineModelType(String type) {
            options.put("engine_model_type", type);
            return this;
        }

        public Builder setFilterDirty(int value) {
            options.put("filter_dirty", value);
            return this;
        }

        public Builder setFilterModal(int value) {
            options.put("filter_modal", value);
            return this;
        }

        public Builder setFilterPunc(int value) {
            options.put("filter_punc", value);
            return this;
        }

        public Builder setConvert_num_mode(int value) {
            options.put("convert_num_mode", value);
            return this;
        }

        public Builder setNeedvad(int value) {
            options.put("needvad", value);
            return this;
        }

        public Builder setWordInfo(int value) {
            options.put("word_info", value);
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(this);
        }
    }
}
