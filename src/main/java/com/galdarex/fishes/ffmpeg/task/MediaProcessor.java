/*
 * Gives callers one static entry point per media operation. Each task-creating method constructs a
 * task object and drops the reference, because the shown task constructors start their own ffmpeg
 * job, so creating the object is the whole call. Results come back only through the
 * ProgressListener or ResultCallback handed over and never as a return value. Besides these
 * dispatchers there is a blocking duration lookup through MediaPlayer and a cancel that goes
 * straight to the ffmpeg library.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.media.MediaPlayer;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.bl.bizinterface.model.AudioInfo;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaProcessor {

    public static final int DEFAULT_BITRATE = 188;
    public static final int DEFAULT_MODE = 0;

    public enum ProcessMode {
        CHANGESPEED, JOINTVIDEO
    }

    public static void reencodeVideo(String sourcePath, String targetPath, int channels, int sampleRate, int bitrateKbps, ProgressListener listener) {
        new FadeTask(sourcePath, targetPath, channels, sampleRate, bitrateKbps, listener);
    }

    /**
     * transcodeVideo and transcodeAudio both construct AudioFadeTask with five arguments after the
     * paths. This one passes bitrate, channels and sample rate in those slots, while
     * transcodeAudio passes width, height and bitrate, so the task reads them by position alone.
     */
    public static void transcodeVideo(String sourcePath, String targetPath, int bitrateKbps, int channels, int sampleRate, ProgressListener listener) {
        new AudioFadeTask(sourcePath, targetPath, bitrateKbps, channels, sampleRate, listener);
    }

    public static void transcodeAudio(String sourcePath, String targetPath, int width, int height, int bitrateKbps, ProgressListener listener) {
        new AudioFadeTask(sourcePath, targetPath, width, height, bitrateKbps, listener);
    }

    public static void changeVolume(String sourcePath, String targetPath, float speedFactor, ProgressListener listener) {
        new SpeedAdjuster(sourcePath, targetPath, speedFactor, listener);
    }

    /**
     * Only the source path and the factor go to SilenceTask2, so this call has no output path to
     * give and no listener through which to learn the result.
     */
    public static void setVolume(String sourcePath, float volumeFactor) {
        new SilenceTask2(sourcePath, volumeFactor);
    }

    /**
     * fadeDown and adjustQuality both build a SettingTask and differ only in the leading string,
     * "down" here and "quality" below.
     */
    public static void fadeDown(String sourcePath, String targetPath, ProgressListener listener) {
        new SettingTask("down", sourcePath, targetPath, listener);
    }

    public static void adjustQuality(String sourcePath, String targetPath, ProgressListener listener) {
        new SettingTask("quality",sourcePath,targetPath,listener);
    }

    public static void resizeVideo(String sourcePath, String targetPath, int channels, int sampleRate, ProgressListener listener) {
        new WaveformTask(sourcePath, targetPath, channels, sampleRate, listener);
    }

    /**
     * AudioTrimTask divides both bounds by 1000, so the values are read as milliseconds: 1500 and
     * 4000 give a clip that starts at 1.5 s and lasts 2.5 s.
     */
    public static void trimAudioRange(String sourcePath, String targetPath, float startSec, float endSec, ProgressListener listener) {
        new AudioTrimTask(sourcePath, targetPath, startSec, endSec, listener);
    }

    /**
     * The AudioTrimTask2 constructor is chosen by signature: this call uses two ints after the
     * paths, and the next one uses a third path followed by two int bounds.
     */
    public static void cutAudio(String sourcePath, String targetPath, int channels, int sampleRate, ProgressListener listener) {
        new AudioTrimTask2(sourcePath, targetPath, channels, sampleRate, listener);
    }

    public static void cutVideo(String sourcePath, String targetPath, String fadePath, int startSec, int endSec, ProgressListener listener) {
        new AudioTrimTask2(sourcePath, targetPath, fadePath, startSec, endSec, listener);
    }

    /**
     * AdjustVolumeTask takes input, output, volume and listener, so fadePath becomes the output
     * path and targetPath becomes the volume text put into the filter. A null fadePath selects
     * volume.mp4 under FileUtil.getParentDir of the input.
     */
    public static void adjustVolume(String sourcePath, String fadePath, String targetPath, ProgressListener listener) {
        new AdjustVolumeTask(sourcePath, fadePath, targetPath, listener);
    }

    public static void convertFormat(String sourcePath, String targetPath, ProgressListener listener) {
        new ConvertFormatTask(sourcePath, targetPath, listener);
    }

    /**
     * The three-argument PcmConvertTask decodes big-endian input and, when the listener is null,
     * runs synchronously before this method returns.
     */
    public static void convertPcmToMp3(String sourcePath, String targetPath, ProgressListener listener) {
        new PcmConvertTask(sourcePath, targetPath, listener);
    }

    /**
     * Lands on the four-argument PcmConvertTask(input, volume, output, listener), so targetPath is
     * used as the volume value and fadePath as the output file.
     */
    public static void adjustPcmVolume(String sourcePath, String fadePath, String targetPath, ProgressListener listener) {
        new PcmConvertTask(sourcePath, targetPath, fadePath, listener);
    }

    public static void createVideoFromImages(List<String> imagePaths, String targetPath, ProgressListener listener) {
        new ImagesToVideoTask(imagePaths, targetPath, listener);
    }

    public static void concatVideos(List<String> concatList, String targetPath, ProgressListener listener) {
        new ConcatTask(concatList, targetPath, listener);
    }

    public static void concatMp3s(String outputDir,List<Mp3Info> concatList, String targetPath,String outTempDir, ProgressListener listener) {
        new Mp3CutTask(outputDir,concatList,targetPath,outTempDir,listener);
    }

    public static void cropVideo(String sourcePath, String targetPath, int width, int height, int bitrateKbps, ProgressListener listener) {
        new AudioFormatTask(sourcePath, targetPath, width, height, bitrateKbps, listener);
    }

    /**
     * Reports through a ResultCallback rather than a ProgressListener, as do createSlideshow,
     * applyFilter, executeWithMode, applyEffect and runTaskWithMode.
     */
    public static void trimMedia(String sourcePath, String targetPath, String startTime, ResultCallback callback) {
        new AudioClipTask(sourcePath, targetPath, startTime, callback);
    }

    public static void compressVideo(String sourcePath, String targetPath, ProgressListener listener) {
        new SilenceTask(sourcePath, targetPath, listener);
    }

    public static void addAudioTrack(String sourcePath, String fadePath, String targetPath, String duration, ProgressListener listener) {
        new AudioMixTask(sourcePath, fadePath, targetPath, duration, listener);
    }

    public static void mergeAudio(String sourcePath, List<AudioInfo> audioList, String format, String targetPath, ProgressListener listener) {
        new AudioInfoMixTask(sourcePath, audioList, format, targetPath, listener);
    }

    public static void mixAudio(String sourcePath, String fadePath, String targetPath, String rate, ProgressListener listener) {
        new ConcatAudioTask(sourcePath, fadePath, targetPath, rate, listener);
    }

    public static void overlayImage(String sourcePath, String fadePath, String targetPath, String position, String timeSpan, String rate, ProgressListener listener) {
        new AudioLoopMixTask(sourcePath, fadePath, targetPath, position, timeSpan, rate, listener);
    }

    public static void burnSubtitles(String sourcePath, String fadePath, String targetPath, String coverImage, int channels, int sampleRate, String playTime, ProgressListener listener) {
        new LoopDelayMixTask(sourcePath, fadePath, targetPath, coverImage, channels, sampleRate, playTime, listener);
    }

    public static void separateAudio(String sourcePath, String targetPath, ProgressListener listener) {
        new AudioToStereoTask(sourcePath, targetPath, listener);
    }

    public static void mixChannels(String sourcePath, String targetPath, int channel, ProgressListener listener) {
        new ChannelMixTask(sourcePath, targetPath, channel, listener);
    }

    public static void addCoverImage(String sourcePath, String audioPath, String targetPath, ProgressListener listener) {
        new MetadataTask(sourcePath,audioPath,targetPath,listener);
    }

    /**
     * Returns the length in milliseconds as reported by MediaPlayer. It returns 0 when the path is
     * null or empty, in which case no player is created, and also when setDataSource or prepare
     * throws IOException. prepare is the synchronous form, so the caller's thread waits while the
     * media is opened.
     */
    private static long readDuration(String durationRaw) {
        if (durationRaw != null && !durationRaw.isEmpty()) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            long duration = 0;
            try {
                mediaPlayer.setDataSource(durationRaw);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
                mediaPlayer.stop();
            } catch (IOException e) {
                // 无法读取时时长保持为0
            }

            // Release runs on the failure path as well, so the player is always freed; stop() is
            // only valid on a prepared player, so it runs above.
            mediaPlayer.reset();
            mediaPlayer.release();

            return duration;
        }
        return 0;
    }

    /**
     * Narrows the millisecond value to int, which holds up to 2,147,483,647 ms, roughly 596 hours.
     */
    public static int getDuration(String duration) {
        return (int)readDuration(duration);
    }

    /**
     * MetadataTask2 takes its second argument as description text, so audioPath is written into
     * the description tag rather than opened as a file. A null targetPath makes the task move its
     * result onto the source path after a successful run.
     */
    public static void writeMetadata(String sourcePath, String audioPath, String targetPath, ProgressListener listener) {
        new MetadataTask2(sourcePath, audioPath,targetPath,listener);
    }

    /**
     * The start arrives as an int and the end and duration as floats; all three go to
     * VideoTrimTask unchanged.
     */
    public static void extractSegment(String path, String output, int startSec, float endSec, float duration, ProgressListener listener) {
        new VideoTrimTask(path, output, startSec, endSec, duration, listener);
    }

    public static void extractPcm(String sourcePath, String targetPath, ProgressListener listener) {
        new PcmExtractor(sourcePath, targetPath, listener);
    }

    public static void changeAudioSpeed(String sourcePath, String targetPath, float speedFactor, ProgressListener listener) {
        new SpeedChangeTask(sourcePath, targetPath, speedFactor, listener);
    }

    public static void createSlideshow(ArrayList<String> list, String targetPath, ResultCallback callback) {
        new ConcatMp4Task(list, targetPath, callback);
    }

    public static void convertWithFormat(String sourcePath, String targetPath, String bitrateKbps, ProgressListener listener) {
        new ConvertWithFormatTask(sourcePath, targetPath, bitrateKbps, listener);
    }

    public static void applyFilter(String sourcePath, String targetPath, ResultCallback callback) {
        new Mp3Converter(sourcePath, targetPath, callback);
    }

    public static void executeWithMode(String path, String output, ResultCallback callback) {
        new AudioConcatenator(path, output, callback);
    }

    public static void applyEffect(String path, String output, ResultCallback callback) {
        new Mp3ExportTask(path, output, callback);
    }

    public static void runTaskWithMode(String sourcePath, String targetPath, String format, ResultCallback callback) {
        new VideoMuxer(sourcePath, targetPath, format, callback);
    }

    public static void runBatch(ProcessMode mode, String[] sourcePaths, ProgressListener listener) {

    }

    /**
     * FFmpeg.cancel is a static library call and is not tied to any task object created here.
     */
    public static void cancelTasks() {
        com.arthenica.mobileffmpeg.FFmpeg.cancel();
    }

    /**
     * In the shown tasks, onResult carries ffmpeg's return code, with 0 meaning success, together
     * with its output text. Where onProgress is wired up, it always receives 1.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onResult(int returnCode, String message);
    }

}
