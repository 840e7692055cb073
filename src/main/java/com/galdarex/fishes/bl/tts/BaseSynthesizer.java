/*
 * Base for text-to-speech synthesizers that turn a text into frame-sized audio chunks, join them,
 * and save the result with lyrics. start() cleans the text, resets counters, loads the delay clip
 * and hands control to the subclass's startSynthesizer(). continueSynthesizer() then reruns
 * startSynthesizer() on a thread pool. Chunk lengths come from findSynthesizerLength() or the
 * splitText methods, which cut at pause markers written as [n秒]. combineAudioFile(), end() and
 * savePcmFileAndDeleteSrcFile() merge the frame files, read duration and metadata, write the lrc
 * file and store the encoded audio, reporting each stage through the SynthesizerManageListener.
 */
package com.galdarex.fishes.bl.tts;

import lyric.convert.LrcFileUtil;
import app.prefs.AudioTimeUtils;
import lib.common.util.TextNormalizer;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.galdarex.fishes.LiliIlll.BoundedThreadPool;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.DebugLog;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseSynthesizer {

    /**
     * Result codes exposed to subclasses and callers; no method in this class reads them.
     */
    public static final int NetWorkError = 10001;
    public static final int VoicePersionChoiceError = 10000;
    public static final int ERR_BUY_NEW_CHARACTER = 100055;
    public static final int ERR_NOT_VIP_OR_SVIP = -99998;
    public static final int ERR_NOT_ENOUGH_CHARACTERS = -99999;

    /**
     * continueNum counts the runs made by continueSynthesizer in continue mode and stops them at
     * continueSize; start() and continueSycn() reset the pair to 0 and 3.
     */
    public int continueNum;
    public int continueSize;
    public int backLength;
    public int mBufferProgress;
    public int mTotalBufferProgress;
    public boolean isCanceled;
    public boolean isWorking;
    /**
     * Character range of the chunk now being synthesized within mText; getTotalProgress() uses it
     * to map a chunk's percent onto the whole text.
     */
    public int mStartIndex;
    public int mEndIndex;

    protected int mSynthesizerCount;
    /**
     * Static, so every synthesizer instance shares it; start() resets it to 0.
     */
    public static int textIndex;
    /**
     * 合成文本总帧数
     */
    protected int mTotalFrames;
    protected int splitIndex;
    public String mText;
    protected String mSyncText;

    protected Context mContext;
    protected Activity mActivity;

    protected int mTokenRetryTime;
    protected AnchorManager mAnchorManager;
    protected Anchor mAnchor;
    protected SynthesizerManageListener mSynthesizerManageListener;

    public TrackInfo mTtsData;
    /**
     * Bytes of the delay.mp3 clip loaded by initByte(); addDelay(FileOutputStream, int) writes
     * them, so start() must have run first.
     */
    byte[] tmp;

    public boolean isMulti;
    public VoicePerson mVoicePerson;
    public boolean isContinue;

    /**
     * Default maximum chunk length in characters; it is static and mutable, so a change affects
     * every instance.
     */
    public static int ONE_COUNT = 300;

    public boolean isComplete;
    public boolean isOnlySync;

    public int mProgressIndex;
    public int mFrame;
    public String mTaskId;

    /**
     * Filled by splitText or splitText2 with one SplitText per text piece between pause markers,
     * holding its wrapped lines and the pause after it.
     */
    protected List<SplitText> splitTexts;

    String voiceId;

    /**
     * Queue of pause-second strings consumed by findSynthesizerLength; start() creates it anew, so
     * that method must not run before start().
     */
    ControlQueue controlQueue;

    /**
     * Starts in the idle, completed state. The anchor and voiceId both come from the voice person
     * id saved in UserSettings, and mActivity is set only when the context is an Activity.
     */
    public BaseSynthesizer(Context context) {
        isOnlySync = false;
        mTaskId = "";
        mFrame = 0;
        mProgressIndex = 0;
        isComplete = true;
        isContinue = false;
        mVoicePerson = null;
        isMulti = false;
        splitTexts = new ArrayList<>();
        mTokenRetryTime = 0;
        mTotalFrames = 0;
        splitIndex = 0;
        isFirstFrame = true;
        isCanceled = false;
        isOver = false;
        isReset = false;
        this.mContext = context;
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
        mAnchorManager = AnchorManager.instance();
        mAnchor = mAnchorManager.getAnchorById(UserSettings.getInstance().getVoicePersonId());
        voiceId = UserSettings.getInstance().getVoicePersonId();
    }


    /**
     * Reads a whole file into an array sized from File.length(). A missing file has length 0, so
     * it yields an empty array; read errors are only printed, leaving the buffer zero-filled.
     */
    static public byte[] File2byte(File tradeFile) {
        byte[] buffer = new byte[(int) tradeFile.length()];
        try {
            FileInputStream fis = new FileInputStream(tradeFile);
            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return buffer;
    }

    /**
     * Makes sure the delay clip exists in the sign directory, then caches its bytes in tmp.
     */
    private void initByte() {
        CommonUtils.createDelayAudio();
        File ffmpegExecutableFile = new File(PathConfig.signDirPath()+"delay.mp3");
        tmp = File2byte(ffmpegExecutableFile);
    }

    /**
     * 替换多个空格为一个空格
     */
    public static String replaceSpace(String str) {
        // Collapses each run of whitespace, including tabs and newlines, into one space, so "a", a
        // tab, two spaces and "b" become "a b".
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(str);
        String result = m.replaceAll(" ");
        return result;
    }

    /**
     * 在音频末尾追加指定时长的延时音频
     */
    protected void addDelay(String path, float delay) {
        // Appends a silence clip of the given length to the audio at path. The joined output goes
        // to a temporary file first and is then moved over the original, so the input is never the
        // file being written.
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        String delayFileName = getDelayFile(delay);
        list.add(delayFileName);

        String pathTemp = PathConfig.tmpDirRootPath() + "delay.mp3";
        MediaProcessor.createSlideshow(list, pathTemp, null);
        FileUtil.moveFile(pathTemp, path);
    }

    /**
     * 停止合成，暂停播放
     */
    public void cancel() {
        // isCanceled is set before stopping so that any continueSynthesizer task still queued sees
        // it and does not start another chunk.
        this.isCanceled = true;
        stopSpeaking();//停止合成
        isWorking = false;
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizePause();
        }
    }

    public void clearPcmFile() {
        // In multi-voice mode the whole per-voice directory is emptied. In single mode only the
        // lrc file is cleared, after making sure the tmp directory exists.
        if (isMulti) {
            FileUtil.clearPath(getTmpPath());
        }
        File dir = new File(getTmpPath());
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        FileUtil.clearPath(getLrcFilePath());
    }

    public void clearSynPcmFile() {
        // Ensures the tmp root exists, then clears the combined output file.
        File dir = new File(PathConfig.tmpDirRootPath());
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        FileUtil.clearPath(getSynthesizerFilePath());
    }

    public final void clearSynthesizerManageListener(SynthesizerManageListener listener) {
        if (mSynthesizerManageListener == listener) {
            mSynthesizerManageListener = null;
        }
    }

    /**
     * Joins the frame files .0.mp3 up to .(mTotalFrames-1).mp3 from the tmp root, in index order,
     * into the combined output file, skipping missing or empty ones. The listener gets status 1
     * before the join starts.
     */
    public void combineAudioFile() {
        ArrayList<String> pathList = new ArrayList<String>();
        for (int i = 0; i < mTotalFrames; i++) {
            long size = FileUtil.getFileSize(mContext, PathConfig.tmpDirRootPath() + "." + i + ".mp3");
            if (size > 0) {
                pathList.add(PathConfig.tmpDirRootPath() + "." + i + ".mp3");
            }
        }
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizeCombine(1);
        }
        MediaProcessor.createSlideshow(pathList, getSynthesizerFilePath(), null);
    }

    public void continueSycn() {
        // Resets the retry budget to three and resumes only while frames remain, that is while
        // mFrame is below mTotalFrames.
        continueNum = 0;
        continueSize = 3;
        if (mFrame < mTotalFrames) {
            continueSynthesizer();
        }
    }

    public void continueSynthesizer() {
        // Runs the next startSynthesizer() on BoundedThreadPool. In continue mode each call uses
        // one of continueSize attempts and stops silently once they are spent; otherwise it runs
        // whenever the job is not canceled.
        BoundedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (isContinue) {
                    if (!isCanceled) {
                        if (continueNum < continueSize) {
                            continueNum++;
                            startSynthesizer();
                        }
                    }
                } else {
                    if (!isCanceled) {
                        startSynthesizer();
                    }
                }
            }
        });

    }

    public void end() {
        // Reads the duration of the combined file into mTtsData and copies the value of any
        // metadata entry keyed AIGC into anchorImgUrl. Probe failures are swallowed, so the end
        // notice is still sent.
        try {
            long dd = AudioPlayer.probeDuration(getSynthesizerFilePath());
            mTtsData.duration = dd;
            MediaInformation mediaInfo = FFprobe.getMediaInformation(getSynthesizerFilePath());
            if (mediaInfo != null) {
                for (Map.Entry<String, String> entry : mediaInfo.getMetadataEntries()) {
                    if (entry.getKey().equals("AIGC")) {
                        mTtsData.anchorImgUrl = entry.getValue();
                    }
                }
            }
        } catch (Exception e) {

        }

        DebugLog.writeToFile("end  ******************");
        // The listener is told of the end with type 0 before the lrc file is written from mText
        // and the probed duration; lrc errors are ignored.
        if (mSynthesizerManageListener != null) {
            DebugLog.writeToFile("end  onSynthesizeEnd ");
            mSynthesizerManageListener.onSynthesizeEnd(0, "");
        }

        try {
            LrcFileUtil.writeSimpleLrc(getLrcFilePath(), mText, mTtsData.duration);
        } catch (Exception e) {
        }

    }

    /**
     * Returns how many characters, counted from startIndex, the next chunk should take. The cut
     * goes to the last clause start inside the one_count window, or to the last space when the
     * window is full. A pause marker [n秒] ends a chunk early, and markers at the very start of the
     * chunk are skipped with their length counted in.
     */
    public int findSynthesizerLength(String text, int startIndex, int one_count) {
        int shortText = one_count;
        if (text.length() - startIndex > one_count) {
            // StringUtil.lastClauseStart gives the cut point inside the window; Long.parseLong
            // turns its value into an int.
            shortText = (int) Long.parseLong(StringUtil.lastClauseStart(text.substring(startIndex, one_count + startIndex)) + "");
        } else {
            shortText = text.length() - startIndex;
        }
        // Caps the length so str never runs past the window.
        if(shortText > one_count){
            shortText = one_count;
        }

        String str = text.substring(startIndex, shortText + startIndex);



        // A full-width window containing a space is shortened to its last space so that a word is
        // not split. For example, a 300-character window whose last space sits at 290 gives 290.
        if (str.contains(" ") && str.length() == one_count && str.lastIndexOf(" ") > 0) {
            str = str.substring(0, str.lastIndexOf(" "));
            shortText = str.length();

        }
        int delayIndex = 0;
        int index = 0;
        // The queue is filled only when empty, from every [n秒] marker in the whole text in order;
        // later calls keep consuming the same queue.
        if(controlQueue.QueueEmpty()){
            Matcher m = app.prefs.StringUtil.matchBracketSeconds(text);
            // 查找符合规则的子字符串
            while (m.find()) {
                controlQueue.enQueue(m.group(1));
            }
        }
        // Strips markers that sit at the start of the chunk, in queue order. Each marker is 3
        // characters longer than its number (for example, [1.5秒] is 6 characters), and that length
        // is added to delayIndex so the returned count still covers it.
        while (controlQueue.QueueLength() > 0) {
            if(!controlQueue.QueueEmpty()){
                String dd = (String)controlQueue.QueuePeek();
                if(str.startsWith("["+dd+"秒]")){
                    str = str.substring(dd.length()+3);
                    delayIndex +=(dd.length()+3);
                    dd = (String)controlQueue.deQueue();
                }else{
                    break;
                }
            }
        }
        // When a marker remains queued, the chunk ends at it, or at the chunk's end if the marker
        // is not inside. The skipped leading markers are added back. Example: str "[2秒]你好[1秒]世界"
        // with queue 2,1 strips "[2秒]" (delayIndex 4), finds [1秒] at 2 and returns 6.
        if(!controlQueue.QueueEmpty()){
            String dd = (String)controlQueue.QueuePeek();
            index = str.contains("["+dd+"秒]")?str.indexOf("["+dd+"秒]"):str.length();
            index = index+delayIndex;
        }

        // Zero means no marker limited the chunk, so the clause-based length is used.
        if(index==0){
            index = shortText;
        }
        return index;
    }

    public String getDelayFile(float delay) {
        // Durations are clamped to at least 0.1 s and cached by tenths of a second. For example,
        // 2.37 s maps to .delay/23.mp3, and any delay with the same tenth shares that file.
        if (delay <= 0.1f) {
            delay = 0.1f;
        }
        //保留小数点后一位
        int temp = (int) (delay * 10);
        String delayFileName = PathConfig.signDirPath() + ".delay/" + temp + ".mp3";
        File delayFile = new File(delayFileName);
        if (delayFile.exists() == false) {
            //生成对应时长的延时音频文件
            MediaProcessor.setVolume(delayFileName, app.prefs.StringUtil.divideToFloat(delay + "", "1", 1));
        }
        return delayFileName;
    }

    protected String getFileName(int index) {
        // Frame file names start with a dot and live under getTmpPath(); for example, index 4
        // gives .4.mp3.
        String name = getTmpPath() + "." + index + ".mp3";
        return name;
    }

    public String getLrcFilePath() {
        String lrcFilePath = PathConfig.voiceDataDirPath() + "lrc.lrc";
        return lrcFilePath;
    }

    public String getMixPcmFilePath() {
        String mixFilePath = PathConfig.voiceDataDirPath() + "mix.pcm";
        return mixFilePath;
    }

    protected String getPCMFileName(int index) {
        String name = getTmpPath() + "." + index + ".pcm";
        return name;
    }

    public String getRawPcmFilePath() {
        String rawFilePath = PathConfig.voiceDataDirPath() + "raw.mp3";
        return rawFilePath;
    }

    /**
     * 获取要同步的原文字
     */
    public String getSynText(String text, boolean isTest) {
        // Maps full-width and ASCII punctuation and newlines to commas, so the text to align has
        // one kind of separator. It also turns * into 乘, drops smileys and double quotes, then
        // removes control characters. Example: 你好！世界？ becomes 你好,世界,. If a step throws, the text
        // as changed so far is returned.
        String info = text;
        try {

            info = info.replaceAll("\n", ",");
            info = info.replaceAll("＄", "$");
            info = info.replaceAll("｀", ",");
            info = info.replaceAll("～", ",");//中文波浪号
            info = info.replaceAll("！", ",");//中文感叹
            info = info.replaceAll("@", ",");//标注符号
            info = info.replaceAll("＃", ",");//中文井号
            info = info.replaceAll("……", ",");//中文省略号
            info = info.replaceAll("&", ",");//标注符号
            info = info.replaceAll("＊", ",");//中文星号
            info = info.replaceAll("（", ",");//中文括号
            info = info.replaceAll("）", ",");//中文括号
            info = info.replaceAll("[：]", ",");//中文冒号
            info = info.replaceAll("？", ",");//中文问号
            info = info.replaceAll("／", ",");//中文斜杠
            info = info.replaceAll("｜", ",");//中文|
            info = info.replaceAll("[《]", ",");//《
            info = info.replaceAll("[》]", ",");//》
            info = info.replaceAll("[；]", ",");//中文分号
            info = info.replaceAll("[。]", ",");//中文句号
            info = info.replaceAll("~", ",");
            info = info.replaceAll("!", ",");
            info = info.replaceAll("@", ",");
            info = info.replaceAll("#", ",");
            info = info.replaceAll("&", ",");
            info = info.replaceAll("/^", ",");
            info = info.replaceAll("[:]", ",");//冒号
            info = info.replaceAll("[*]", "乘");
            info = info.replaceAll("[(]", ",");//括号
            info = info.replaceAll("[)]", ",");//括号
            info = info.replaceAll("[|]", ",");//|
            info = info.replaceAll("[<]", ",");//<
            info = info.replaceAll("[>]", ",");//>
            info = info.replaceAll("[;]", ",");//分号
            info = info.replaceAll("：", ",");//中文冒号
            info = info.replaceAll("\\：", ",");//中文冒号
            info = info.replaceAll("\\”", ",");//中文引号
            info = info.replaceAll("\\“", ",");//中文引号
            info = info.replaceAll("☺", "");
            info = info.replaceAll("\"", "");//双引号
            info = CommonUtils.replaceControlChars(info);

        } catch (Exception ex) {

        }
        return info;
    }

    public String getSynthesizerFilePath() {
        // The combined output sits beside the frame files in getTmpPath().
        return getTmpPath() + ".synthesizer.mp3";
    }

    public String getTmpPath() {
        String path = "";
        // Multi-voice jobs whose voice person type is not 2 use that person's own directory: its
        // synthesisDirectory, or else the parent of its path, created if missing. All other jobs
        // share the tmp root. Frame, PCM and combined-file names all build on this path.
        if (isMulti && mVoicePerson != null && mVoicePerson.type != 2) {
            File dir;
            if(mVoicePerson.synthesisDirectory!=null){
                dir = new File(mVoicePerson.synthesisDirectory);
            }else{
                dir = new File(mVoicePerson.getPath()).getParentFile();
            }
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            path = dir.getAbsolutePath() + File.separator;
        } else {
            path = PathConfig.tmpDirRootPath();
        }
        return path;
    }


    /**
     * 获取合成进度
     */
    public int getTotalProgress(int progress) {
        // Maps a chunk's percent onto the whole text: characters before the chunk count fully, and
        // the chunk adds its share. Example: length 1000, range 200 to 500 and progress 50 give 20
        // + 15 = 35.
        int progess = (int) (((mStartIndex * 1.0 / mText.length()) * 100) + ((progress * 1.0) * ((mEndIndex - mStartIndex) * 1.0 / mText.length())));
        return progess;
    }

    public final boolean hasSynthesizerManageListener(SynthesizerManageListener listener) {
        return mSynthesizerManageListener == listener;
    }

    /**
     * 合成ttsData 信息
     */
    public void initTTSData(TrackInfo ttsData) {
        // Keeps the caller's TrackInfo and fills in its name and timestamp fields; musicData later
        // names the saved audio and lrc files.
        this.mTtsData = ttsData;
        mTtsData.playCount = 1;
        if (this.isMulti && this.mVoicePerson != null) {
            mTtsData.rawPcmFileName = this.mVoicePerson.name;
        } else {
            mTtsData.rawPcmFileName = UserSettings.getInstance().getVoicePersonName();
        }
        mTtsData.recordName = AudioTimeUtils.getNowDateTime();
        mTtsData.musicData = AudioTimeUtils.getCompactTimestamp();

        if (isMulti) {

            try {
                // When a multi-voice job resumes, the number of files already in its directory
                // becomes the next frame. One is subtracted when the combined output is valid,
                // because that file lies in the same directory. The result never drops below 0.
                List<File> listFl = FileUtil.listFilesRecursive(getTmpPath());
                if (listFl.size() > 0) {
                    this.mFrame = listFl.size();
                } else {
                    this.mFrame = 0;
                }
                boolean isTrue = FileUtil.isValidFile(getSynthesizerFilePath());
                if(isTrue){
                    mFrame =mFrame -1;
                    if(mFrame <0){
                        mFrame = 0;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            this.mFrame = 0;
        }
    }

    public void initText(String text) {
        // Normalizes whitespace for synthesis into mText, then derives mSyncText, the
        // punctuation-mapped form, from that normalized text.
        this.mText = text;
        mText = getSynText(mText);
        this.mSyncText = getSynText(mText, true);
    }


    public void savePcmFileAndDeleteSrcFile() {

        // Without track data there is nothing to save, and no listener call is made.
        if (mTtsData == null) {
            return;
        }

        if (isMulti == false) {

            File file = new File(getSynthesizerFilePath());

            // Single-voice jobs need a non-empty combined file. Otherwise choiceMusic is cleared,
            // the listener gets code 500, and the combine notice below is skipped.
            if (file.isFile() == false || file.length() == 0) {
                mTtsData.choiceMusic = null;
                if (mSynthesizerManageListener != null) {
                    mSynthesizerManageListener.onSynthesizeEnd(500, "音频文件不存在，请重新合成");
                }
                return;
            }
            // The audio is stored Base64-encoded under a name built from musicData. Success
            // requires a non-empty result whose length matches the written file.
            String rawFilePath = PathConfig.voiceDataDirPath() + mTtsData.musicData + "raw.mykj";
            String result = CryptoUtil.encodeFileToBase64(file.getAbsolutePath(), rawFilePath);

            File targetFile = new File(rawFilePath);
            if (result == null || result.isEmpty() || !targetFile.isFile() || targetFile.length() != result.length()) {
                mTtsData.choiceMusic = null;
                if (mSynthesizerManageListener != null) {
                    mSynthesizerManageListener.onSynthesizeEnd(500, "音频保存失败，请重试");
                }
                return;
            } else {
                // 保存成功
                mTtsData.choiceMusic = rawFilePath;
                // An existing lrc file is copied next to the saved audio and its path recorded; a
                // copy failure is only printed.
                File oldFile = new File(getLrcFilePath());
                if (oldFile.isFile()) {
                    String lrcFilePath = PathConfig.voiceDataDirPath() + mTtsData.musicData + "lrc.lrc";
                    try {
                        FileUtil.copyFile(oldFile, new File(lrcFilePath));
                        mTtsData.lrcPath = lrcFilePath;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Multi-voice jobs hand the track and the total frame count to the listener instead of
        // saving here.
        if (isMulti) {
            try {
                if (mSynthesizerManageListener != null) {
                    mSynthesizerManageListener.onSynthesizeFile(mTtsData, mTotalFrames);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Status 2 tells the listener that the merge and save finished; it is reached only when no
        // early return happened.
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizeCombine(2);
        }
    }

    /**
     * 开始播放
     */
    public abstract void resumeSpeaking();

    public final void setContext(Context context) {
        this.mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public final void setSynthesizerManageListener(SynthesizerManageListener listener) {
        this.mSynthesizerManageListener = listener;
    }

    /**
     * 按停顿标记[x秒]将textString先分割一次，然后再按指定字数换行分割
     */
    protected int splitText(String textString, int one_count) {
        // Splits the normalized text at runs of [n秒] markers and wraps each piece into lines of
        // one_count width, storing the pieces in splitTexts. It returns the total line count.
        String text = TextNormalizer.normalize(textString);
        splitTexts.clear();
        // Matches a run of one or more markers. Splitting on the same pattern yields the pieces
        // between runs, so ccc[i] is the text before run i.
        Pattern pattern = Pattern.compile("(\\[(\\d+(.\\d+)?)秒\\])+");
        Matcher matcher = pattern.matcher(text);

        String cccc = "(\\[(\\d+(.\\d+)?)秒\\])+";
        String ccc[] = text.split(cccc);

        int i = 0;
        int rowCount = 0;
        while (matcher.find()) {
            SplitText splitText = new SplitText();
            splitText.setIndex(i);
            float secord = 0;
            // Splitting the run on 秒 and brackets leaves only the numbers, which are summed, so
            // [1秒][0.5秒] gives 1.5 s.
            String aaa[] = matcher.group().split("[秒\\[\\]]");
            for (String time : aaa) {
                if (StringUtil.isEmptyText(time)) {
                    continue;
                }
                secord += Float.parseFloat(time);
            }

            String ddd = getSynText(ccc[i],true);
            String eee = ddd.replace(",","").trim();
            // A piece with real text left after punctuation mapping gets its own entry. Its
            // delayFrame is the running line count, the line after which its pause follows.
            if(!StringUtil.isEmptyText(eee)){
                List<String> list = StringUtil.wrapTextByWidth(ccc[i], one_count);
                if(!list.isEmpty()){
                    splitText.setTexts(list);
                    splitText.setDelay(secord);
                    splitTexts.add(splitText);
                    rowCount += splitText.getTexts().size();
                    splitText.setDelayFrame(rowCount);
                }
            }else{
                // A piece that is only punctuation or blank adds its pause to the previous entry,
                // so consecutive pauses merge.
                int index = i - 1;
                // splitTexts can be empty here when no earlier piece had text, so it is checked
                // before get(size-1).
                if(!splitTexts.isEmpty()){
                    SplitText st = splitTexts.get(splitTexts.size()-1);
                    st.setDelay(st.getDelay()+secord);
                }
            }

            i++;
        }

        // The text after the last marker run becomes a final entry with no pause and no
        // delayFrame.
        if (i < ccc.length) {
            SplitText splitText = new SplitText();
            splitText.setDelay(0);
            List<String> list = StringUtil.wrapTextByWidth(ccc[i], one_count);
            splitText.setTexts(list);
            splitText.setIndex(i);
            splitTexts.add(splitText);
            rowCount += splitText.getTexts().size();
        }

        return rowCount;
    }



    /**
     * 按停顿标记分割后，将textString文本按指定字数分割
     */
    protected int splitText2(String textString, int one_count) {
        // Follows the same steps as splitText, except that each piece is cut with
        // StringUtil.splitTextByWidth rather than wrapTextByWidth.
        String text = TextNormalizer.normalize(textString);
        splitTexts.clear();
        Pattern pattern = Pattern.compile("(\\[(\\d+(.\\d+)?)秒\\])+");
        Matcher matcher = pattern.matcher(text);

        String cccc = "(\\[(\\d+(.\\d+)?)秒\\])+";
        String ccc[] = text.split(cccc);

        int i = 0;
        int rowCount = 0;
        while (matcher.find()) {
            SplitText splitText = new SplitText();
            splitText.setIndex(i);
            float secord = 0;
            String aaa[] = matcher.group().split("[秒\\[\\]]");
            for (String time : aaa) {
                if (StringUtil.isEmptyText(time)) {
                    continue;
                }
                secord += Float.parseFloat(time);
            }

            String ddd = getSynText(ccc[i],true);
            String eee = ddd.replace(",","").trim();
            if(!StringUtil.isEmptyText(eee)){
                List<String> list = StringUtil.splitTextByWidth(ccc[i], one_count);
                if(!list.isEmpty()){
                    splitText.setTexts(list);
                    splitText.setDelay(secord);
                    splitTexts.add(splitText);
                    rowCount += splitText.getTexts().size();
                    splitText.setDelayFrame(rowCount);
                }
            }else{
                int index = i - 1;
                if(!splitTexts.isEmpty()){
                    SplitText st = splitTexts.get(splitTexts.size()-1);
                    st.setDelay(st.getDelay()+secord);
                }
            }

            i++;
        }

        if (i < ccc.length) {
            SplitText splitText = new SplitText();
            splitText.setDelay(0);
            List<String> list = StringUtil.splitTextByWidth(ccc[i], one_count);
            splitText.setTexts(list);
            splitText.setIndex(i);
            splitTexts.add(splitText);
            rowCount += splitText.getTexts().size();
        }

        return rowCount;
    }


    /**
     * 开始合成
     */
    public void start(TrackInfo ttsData) {
        // initTTSData sets mFrame and the track names first, because clearPcmFile and later steps
        // depend on the job's mode. Single-voice files are then cleared, and the text is taken
        // from ttsData.voiceId and cleaned. A new marker queue and the delay bytes are prepared
        // before the counters are reset and the first startSynthesizer() runs.
        initTTSData(ttsData);
        if (isMulti == false) {
            clearPcmFile();
        }
        initText(ttsData.voiceId);

        controlQueue = new ControlQueue();
        initByte();

        mStartIndex = 0;
        mEndIndex = 0;
        backLength = 0;
        textIndex = 0;
        splitIndex = 0;
        mProgressIndex = 0;
        mSynthesizerCount = 0;

        mTotalBufferProgress = 0;
        mTokenRetryTime = 0;
        mBufferProgress = 0;
        isWorking = false;
        continueNum = 0;
        continueSize = 3;
        isRefreshToken = false;
        isCanceled = false;
        initSpeechParams();
        startSynthesizer();
    }

    /**
     * These flags are state for subclasses: the constructor resets isFirstFrame, isOver and
     * isReset, and start() resets isRefreshToken.
     */
    protected boolean isFirstFrame = true;
    public boolean isOver = false;
    boolean isReset = false;
    int index = -1;

    boolean isRefreshToken = false;

    public abstract void initSpeechParams();

    /**
     * 开始合成一段文字
     */
    public abstract void startSynthesizer();
    /**
     * 暂停播放
     */
    public abstract void pauseSpeaking();

    public abstract void stopSpeaking();

    protected void addDelay(FileOutputStream fos, int number) {
        // Appends the cached delay clip number times. A null stream opens the combined output
        // file, which FileOutputStream truncates first, and write errors are printed while the
        // loop continues.
        for (int i = 0; i < number; i++) {
            try {
                if (fos == null) {
                    fos = new FileOutputStream(getSynthesizerFilePath());
                }
                fos.write(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 统一换行和空白字符
     */
    public static String getSynText(String text) {
        String info = text;
        try {
            // Turns newlines into commas and non-breaking and ideographic spaces into plain
            // spaces, deletes the literal |&|, collapses whitespace runs, then normalizes the
            // result with TextNormalizer.
            info = info.replaceAll("\n", ",").replaceAll("\r\n", ",").replaceAll("\u00a0", " ").replaceAll("\u3000", " ")
                    .replaceAll("\\|&\\|", "");
            info = replaceSpace(info);
        } catch (Exception ex) {
        }
        return TextNormalizer.normalize(info);
    }

    /**
     * Within this class, only onSynthesizeCombine, onSynthesizeEnd, onSynthesizePause and
     * onSynthesizeFile are called. onSynthesizeEnd carries 0 on success and 500 with a message
     * when saving fails.
     */
    public interface SynthesizerManageListener {
        void onSynthesizeFile(TrackInfo trackInfo,int totalCount) throws IOException;

        void onSynthesizePlaying();

        void onSynthesizePlayProgress(int percent);

        void onSynthesizeEnd(int type, String msg);

        void onSynthesizeFlameEnd(int type, String msg);

        void onSynthesizeFailed(String tips);

        /**
         * 通知暂停
         */
        void onSynthesizePause();

        void onSynthesizeBufferProgress(int progress);

        /**
         * 1：通知开始合并，2：已经合并
         */
        void onSynthesizeCombine(int status);

        void onSynthesizeRange(int startIndex, int endIndex);

    }

}
