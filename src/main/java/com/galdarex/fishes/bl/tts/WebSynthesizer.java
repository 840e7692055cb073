/*
 * Runs text-to-speech through a remote service and saves each synthesized segment as an mp3 file.
 * initSpeechParams reads the voice settings and decides on one of two paths. Short text is sent as
 * a single frame with request 12001. Longer or multi-part text is first split by the server with
 * request 12012 into a segment list and a task id, and each segment is then requested with 12014.
 * Every reply is downloaded into the temp path, and onSynthesisCompleted then reports progress,
 * advances mFrame and muiltIndex, and either continues with the next frame or calls end. Each
 * request captures requestGeneration when it is sent, and its callbacks pass through
 * isCurrentRequest, so a later start, a cancel or an account switch makes replies that are still
 * in flight be dropped.
 */
package com.galdarex.fishes.bl.tts;

import lib.log.core.Logger;

import com.google.gson.Gson;




import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.export.AudioExportHelper;
import com.galdarex.fishes.audio.export.MediaUploader;
import com.galdarex.fishes.share.TtsHelper;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.PayCodeUtils;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.SynInfos;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.DebugLog;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import text.util.chars.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebSynthesizer extends BaseSynthesizer {

    /**
     * Sent to mHandler once the split list is ready; the handler starts synthesis only if nothing
     * is working yet.
     */
    private static final int MSG_GET_TOKEN = 1;
    /**
     * Opened on the current frame's file in startSynthesizer when that file is missing or under
     * 1000 bytes, and reset to null when the file no longer exists, so the next frame gets a fresh
     * stream.
     */
    private FileOutputStream mOs;
    /**
     * Voice and speed as read in initSpeechParams; each reply compares the values it captured
     * against these and is ignored if the settings changed in between.
     */
    private String voiceId;
    private String speechRate;
    /**
     * Volatile so that a bump made by start or cancel is visible to callbacks that read it on
     * another thread; a callback proceeds only while its captured copy still equals this value.
     */
    private volatile int requestGeneration;
    /**
     * Account identity of the session that started the task; isCurrentRequest compares it with the
     * live session through VipInfo.verifySignature.
     */
    private volatile String requestUser = "";
    private volatile String requestGuest = "";


    public WebSynthesizer(Context context) {
        super(context);
    }

    /**
     * Last-frame parameters, built by requestSysc only when mFrame + 1 equals mTotalFrames, and
     * handed to end(HashMap, int); null until that frame has been requested.
     */
    HashMap<String, Object> lastParam;
    /**
     * Segment texts from the 12012 reply (serverUri), indexed by mFrame in single mode and by
     * muiltIndex in multi mode.
     */
    List<String> list = new ArrayList<>();
    /**
     * Progress denominator in multi mode: the split's frame count plus the mFrame at split time,
     * e.g. mFrame 4 and 3 new frames give 7, so finishing frame 4 reports 5 * 100 / 7 = 71.
     */
    int muiltTotalFrames;

    /**
     * The account snapshot is taken before super.start runs, so that every request of this task is
     * checked against the user who started it, not against whoever is signed in when a reply
     * arrives.
     */
    @Override
    public void start(TrackInfo ttsData) {
        // new request generation; any in-flight callbacks from the previous
        // synthesis task should be ignored.
        requestGeneration++;
        requestUser = AccountSession.userId;
        requestGuest = AccountSession.getInstance().guestId;
        super.start(ttsData);
    }

    @Override
    public void cancel() {
        // invalidate the callbacks of requests that are still in flight
        requestGeneration++;
        // Drops a queued MSG_GET_TOKEN so that a split reply that was already delivered cannot
        // restart synthesis after the cancel.
        mHandler.removeCallbacksAndMessages(null);
        super.cancel();
        // Set after super.cancel; isCurrentRequest also rejects on this flag, so even a callback
        // whose token still matches is dropped.
        isCanceled = true;
        stopSpeaking();
        isWorking = false;
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizePause();
        }
    }

    /**
     * Playback control is not done in this class; cancel still calls stopSpeaking, which has no
     * effect here.
     */
    @Override
    public void pauseSpeaking() {
    }

    @Override
    public void resumeSpeaking() {
    }

    @Override
    public void stopSpeaking() {
    }

    @Override
    public void initSpeechParams() {
        // The voice id also picks mAnchor, whose detail later supplies the icon text here and the
        // language used for error messages in onSynthesisCompleted.
        voiceId = UserSettings.getInstance().getVoicePersonId();
        mAnchor = mAnchorManager.getAnchorById(voiceId);


        DebugLog.writeToFile("initSpeechParams  voiceId==" + voiceId);

        speechRate = UserSettings.getInstance().getVoiceSpeed();

        if (mTtsData != null) {
            // Copies the speech rate into mTtsData.iconUrl and, when the anchor detail is
            // complete, the anchor icon into mTtsData.text.
            mTtsData.iconUrl = speechRate;
            if (mAnchor != null && mAnchor.getDetail() != null && mAnchor.getDetail().getAnchor() != null) {
                mTtsData.text = mAnchor.getDetail().getAnchor().getIcon();
            }
        }

        // The text is processed by getSynText before the length test, so the 300-character limit
        // applies to the processed text.
        mText = getSynText(mText, true);
        // Only-sync mode always uses a single frame and never splits; isWorking is set so that
        // startSynthesizer will act.
        if (isOnlySync) {
            isWorking = true;
            mTotalFrames = 1;
        } else {
            // A non-empty task id means an earlier split exists. Multi mode still discards it and
            // splits again, while single mode reuses the cached list when it has entries.
            if (!StringUtil.isEmptyText(mTaskId)) {
                if (isMulti) {
                    mTaskId = "";
                    muiltIndex = 0;
                    requestSpliteText();
                } else {
                    // Example: 450 characters with a cached list of 4 segments gives mTotalFrames
                    // 4 and posts MSG_GET_TOKEN without a new split; 120 characters goes as one
                    // frame.
                    if (mText.length() > 300) {
                        if (list != null && (list.size() != 0)) {
                            mTotalFrames = list.size();
                            mHandler.sendEmptyMessage(MSG_GET_TOKEN);
                        } else {
                            requestSpliteText();
                        }
                    } else {
                        isWorking = true;
                        mTotalFrames = 1;
                    }
                }
            } else {
                if (isMulti) {
                    muiltIndex = 0;
                    requestSpliteText();
                } else {
                    // Without a task id the text is split only when it exceeds 300 characters; the
                    // split reply then sets mTotalFrames and posts the start message.
                    if (mText.length() > 300) {
                        requestSpliteText();
                    } else {
                        isWorking = true;
                        mTotalFrames = 1;
                    }
                }
            }
        }
    }

    /**
     * Position inside the current split list in multi mode. mFrame is not reset by a new split, so
     * it keeps counting frames and naming files while this index reads list.
     */
    int muiltIndex = 0;

    @Override
    public void startSynthesizer() {
        // Does nothing unless isWorking is set, either by initSpeechParams for a single frame or
        // by the handler after a split.
        if (isWorking) {
            if (!(new File(getFileName(mFrame))).exists()) {
                mOs = null;
            }
            // The stream is opened when the frame file is invalid or under 1000 bytes; if opening
            // fails, the exception is only printed and mOs stays null.
            if (!FileUtil.isValidFile(getFileName(mFrame)) || (FileUtil.isValidFile(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) < 1000)) {
                if (mOs == null) {
                    try {
                        mOs = new FileOutputStream(getFileName(mFrame));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            DebugLog.writeToFile("startSynthesizer   mFrame==" + mFrame);

            isComplete = false;
            // a frame that was already downloaded is not requested again
            if (FileUtil.isValidFile(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) > 1000) {
                onSynthesisCompleted();
                return;
            }


            // Multi mode reads list at muiltIndex but still names the file by mFrame; an index
            // past the list ends the task with code 400.
            if (isMulti) {
                DebugLog.writeToFile("startSynthesizer  muiltIndex==" + muiltIndex + "  mFrame==" + mFrame + "  list==" + list.size());
                if (list != null && list.size() > muiltIndex) {
                    String text = list.get(muiltIndex);
                    DebugLog.writeToFile("startSynthesizer  requestSysc== 1111111");
                    requestSysc(text, voiceId, speechRate, muiltIndex, mTaskId);
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(400, "请检查文本");
                }

            } else {

                // A single frame sends the whole mText, while several frames read list at mFrame,
                // so list must hold at least mTotalFrames entries.
                if (mTotalFrames == 1) {
                    DebugLog.writeToFile("startSynthesizer  requestSingleFrame== 1111111");
                    requestSingleFrame(mText, voiceId, speechRate, mFrame);
                } else {
                    String text = list.get(mFrame);
                    DebugLog.writeToFile("startSynthesizer  requestSysc== 222222222");
                    requestSysc(text, voiceId, speechRate, mFrame, mTaskId);
                }
            }

        }
    }

    /**
     * Builds the request 12001 as a Gson-serialized map. The anchor field is filled from voiceId,
     * and the anchor argument only serves the staleness check. When emotion is off, degree and
     * style are sent as "0", and the advance block uses a textInterval of 3.
     */
    private void requestSingleFrame(String text, String anchor, String speed, int currentFrame) {
        final int requestToken = requestGeneration;
        HashMap<String, Object> param = new HashMap<>();
        param.put("anchor", voiceId);

        param.put("anchorVolume", "50");
        param.put("speed", speed);
        param.put("intonation", UserSettings.getInstance().getIntonation());
        if (UserSettings.getInstance().isVoiceEmotion()) {
            param.put("isEmotion", "1");
            param.put("degree", UserSettings.getInstance().getVoiceDegree());
            param.put("style", UserSettings.getInstance().getVoiceEmotion());
        } else {
            param.put("isEmotion", "0");
            param.put("degree", "0");
            param.put("style", "0");
        }
        param.put("text", text);
        if (UserSettings.getInstance().isSVipVoicePerson()) {
            param.put("superAnchor", true);
        } else {
            param.put("superAnchor", false);
        }

        HashMap<String, Object> advance_params = new HashMap<>();
        advance_params.put("afterTextTime", "0");
        advance_params.put("beforeTextTime", "2");
        advance_params.put("loopTime", "1");
        advance_params.put("musicEndTime", "-1");
        advance_params.put("musicStartTime", "0");
        advance_params.put("musicVolumeRatio", "1");
        advance_params.put("textInterval", "3");
        advance_params.put("textVolumeRatio", "1");
        param.put("advance", advance_params);

        DebugLog.writeToFile("12001  param==" + new Gson().toJson(param));
        TtsHelper.requestTtsV9(mActivity == null ? mContext : mActivity, "12001", new Gson().toJson(param), new ResultCallback() {
            @Override
            public void onFailed(String info) {
            }

            @Override
            public void onSuccess(String data) {
                // Before any state is touched, the reply must pass four checks: generation and
                // account, not canceled, same frame, speed and voice, and text still part of
                // mText. Any failure returns without telling the listener.
                if (!isCurrentRequest(requestToken)) {
                    return;
                }
                DebugLog.writeToFile("1001  result==" + data);
                if (isCanceled) {
                    DebugLog.writeToFile("1001  拦截 111111111");
                    return;
                }
                if (currentFrame != mFrame || speed != speechRate || !anchor.equals(voiceId)) {
                    DebugLog.writeToFile("1001  拦截 22222222");
                    return;
                }
                if (!mText.contains(text)) {
                    DebugLog.writeToFile("1001  拦截 33333333");
                    return;
                }
                // The subtitle file is downloaded only when the subtitle setting is "1" and the
                // reply carries an ossLrcUrl; its callbacks only check currency, so its result
                // never affects frame completion.
                SynInfos synInfos = new Gson().fromJson(data, SynInfos.class);
                DebugLog.writeToFile("1001  OnDownloadFile----");

                MediaUploader mediaUploader = MediaUploader.getInstance();
                if (UserSettings.getInstance().getIsSrt().equals("1") && !StringUtil.isEmptyText(synInfos.ossLrcUrl)) {
                    mediaUploader.uploadAudio(synInfos.ossLrcUrl, PathConfig.voiceDataDirPath(), mTtsData.musicData + "lrc.lrc", new AudioExportHelper.ResultCallback() {
                        @Override
                        public void onError(String info) {
                            if (!isCurrentRequest(requestToken)) {
                                return;
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (!isCurrentRequest(requestToken)) {
                                return;
                            }
                        }
                    });
                }
                // Saved as the temp path plus "." + mFrame + ".mp3"; for a single frame mFrame is
                // 0, which is the ".0.mp3" file that end copies into the synthesizer path.
                mediaUploader.uploadAudio(synInfos.rawMp3Url, getTmpPath(), "." + mFrame + ".mp3", new AudioExportHelper.ResultCallback() {

                    @Override
                    public void onSuccess() {
                        if (!isCurrentRequest(requestToken)) {
                            return;
                        }
                        DebugLog.writeToFile("1001  OnDownloadFile---- onSuccess");
                        if (isCanceled) {
                            DebugLog.writeToFile("1001  拦截 4444444444");
                            return;
                        }
                        // The same checks are repeated because the download finishes
                        // asynchronously, and cancel, frame changes or new settings may have
                        // happened meanwhile.
                        if (currentFrame != mFrame || speed != speechRate || !anchor.equals(voiceId)) {
                            DebugLog.writeToFile("1001  拦截 5555555");
                            return;
                        }
                        if (!mText.contains(text)) {
                            DebugLog.writeToFile("1001  拦截 666666666");
                            return;
                        }
                        // The remote mp3 URL is kept in mTtsData before onSynthesisCompleted
                        // advances the frame.
                        mTtsData.choiceMusic = synInfos.rawMp3Url;
                        onSynthesisCompleted();
                    }

                    @Override
                    public void onError(String info) {
                        if (!isCurrentRequest(requestToken)) {
                            return;
                        }
                        DebugLog.writeToFile("1001  OnDownloadFile---- onError  info==" + info);
                        if (mSynthesizerManageListener == null) {
                            return;
                        }
                        // Download error codes 100046 to 100051 are all reported as failure
                        // "100046"; any other error only ends with 500 and does not call
                        // onSynthesizeFailed.
                        if (info.equals("100046") || info.equals("100047") || info.equals("100048") || info.equals("100049") || info.equals("100050") || info.equals("100051")) {
                            mSynthesizerManageListener.onSynthesizeFailed("100046");
                        } else {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "音频下载失败");
                        }
                    }
                });

            }

            @Override
            public void onFailed(String errCode, String errData) {
                if (!isCurrentRequest(requestToken)) {
                    return;
                }
                DebugLog.writeToFile("1001  onFailed data==" + errData + "  info==" + errCode);
                if (mSynthesizerManageListener == null) {
                    return;
                }
                // The points check runs before the code lists, so any code that PayCodeUtils
                // classifies as insufficient points is reported as 100056 even if it also appears
                // below.
                if (dispatchPointsFailure(errCode, errData)) {
                    return;
                }
                // Here 100053 joins the "100046" group; the split and segment handlers do not
                // include it.
                if (errCode.equals("100046") || errCode.equals("100047") || errCode.equals("100048") || errCode.equals("100049") || errCode.equals("100050") || errCode.equals("100051") || errCode.equals("100053")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                    return;
                }
                // Both 100054 and 100055 end with code 100055 and the server's errData, then
                // report failure "100055".
                if ("100054".equals(errCode) || "100055".equals(errCode)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, errData);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                    return;
                }
                mSynthesizerManageListener.onSynthesizeEnd(500, errData);
                mSynthesizerManageListener.onSynthesizeFailed("500");
            }
        });
    }

    /**
     * Returns true whenever PayCodeUtils classifies the error, so the caller stops even when there
     * is no listener. isWorking is cleared only when a listener exists. The listener is read once
     * into a local, so the check and both calls use the same reference.
     */
    private boolean dispatchPointsFailure(String errCode, String errData) {
        if (!PayCodeUtils.isPointsInsufficient(errCode, errData)) {
            return false;
        }
        SynthesizerManageListener listener = mSynthesizerManageListener;
        if (listener != null) {
            isWorking = false;
            listener.onSynthesizeEnd(100056, errData);
            listener.onSynthesizeFailed(String.valueOf(100056));
        }
        return true;
    }

    /**
     * False when the generation moved on or the task was canceled. On an account mismatch,
     * checkAccountChanged runs on the main thread, directly if already there and otherwise posted
     * to mHandler, and the reply is dropped either way.
     */
    private boolean isCurrentRequest(int requestToken) {
        if (requestToken != requestGeneration || isCanceled) {
            return false;
        }
        if (!VipInfo.verifySignature(requestUser, requestGuest,
                AccountSession.userId, AccountSession.getInstance().guestId)) {
            Runnable checkAccount = () -> checkAccountChanged(requestToken);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                checkAccount.run();
            } else {
                mHandler.post(checkAccount);
            }
            return false;
        }
        return true;
    }

    /**
     * Checks both conditions again because a posted run may come later. After the first run,
     * cancel bumps the generation, so further posted checks of the same token return at once and
     * "account_changed" is reported only once.
     */
    private void checkAccountChanged(int requestToken) {
        if (requestToken != requestGeneration || isCanceled) {
            return;
        }
        if (VipInfo.verifySignature(requestUser, requestGuest,
                AccountSession.userId, AccountSession.getInstance().guestId)) {
            return;
        }
        // The listener is read before cancel and notified after it, so the failure comes after the
        // pause callback that cancel sends.
        SynthesizerManageListener listener = mSynthesizerManageListener;
        cancel();
        if (listener != null) {
            listener.onSynthesizeFailed("account_changed");
        }
    }

    /**
     * Sends the whole mText as request 12012. A successful reply replaces list, mTaskId and
     * mTotalFrames, then posts MSG_GET_TOKEN so that synthesis starts on the main thread.
     */
    private void requestSpliteText() {
        final int requestToken = requestGeneration;
        HashMap<String, Object> param = new HashMap<>();
        param.put("text", mText);
        DebugLog.writeToFile("12012  param==" + new Gson().toJson(param));
        TtsHelper.requestTtsV9(mActivity == null ? mContext : mActivity, "12012", new Gson().toJson(param), new ResultCallback() {
            @Override
            public void onFailed(String info) {
                CallbackDispatcher.dispatchFailed(this, info);
            }

            @Override
            public void onSuccess(String data) {
                if (!isCurrentRequest(requestToken)) {
                    return;
                }
                DebugLog.writeToFile("12012  result==" + data);
                SynInfos synInfos = new Gson().fromJson(data, SynInfos.class);
                // Overwrites any earlier split; segments already downloaded are recognized later
                // only through their file size checks.
                list = synInfos.serverUri;
                mTaskId = synInfos.taskId;
                mTotalFrames = synInfos.totalFrames;
                if (isMulti) {
                    // The offset is needed because mFrame keeps counting across splits while
                    // mTotalFrames covers only this split.
                    muiltTotalFrames = mTotalFrames + mFrame;
                }
                mHandler.sendEmptyMessage(MSG_GET_TOKEN);

            }

            @Override
            public void onFailed(String errCode, String errData) {
                if (!isCurrentRequest(requestToken)) {
                    return;
                }
                DebugLog.writeToFile("1012  onFailed data==" + errData + "  info==" + errCode);
                if (mSynthesizerManageListener == null) {
                    return;
                }
                if (dispatchPointsFailure(errCode, errData)) {
                    return;
                }
                if (errCode.equals("100046") || errCode.equals("100047") || errCode.equals("100048") || errCode.equals("100049") || errCode.equals("100050") || errCode.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                    return;
                }
                if ("100054".equals(errCode) || "100055".equals(errCode)) {
                    Logger.debug("onSynthesizeEnd   1111111");
                    mSynthesizerManageListener.onSynthesizeEnd(100055, errData);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                    return;
                }
                Logger.debug("onSynthesizeEnd   222222222");
                mSynthesizerManageListener.onSynthesizeEnd(500, errData);
                mSynthesizerManageListener.onSynthesizeFailed("500");
            }
        });
    }

    /**
     * Called after mFrame has been increased. It flags isOver at mFrame 4, 7, 10 and so on, after
     * every third finished frame; mFrame 1 gives 0 > 0 and is excluded. If continueSycn already
     * set isReset, the counters are reset and isOver is cleared at once.
     */
    private void resetContinueData() {
        DebugLog.writeToFile("resetContinueData  mFrame===" + mFrame);
        if (((mFrame - 1) > 0) && (((mFrame - 1) % 3) == 0)) {
            isOver = true;
            DebugLog.writeToFile("resetContinueData  isOver===" + isOver + "  isReset==" + isReset);
            if (isReset) {
                continueNum = 0;
                continueSize = 3;
                isOver = false;
            }
        }
    }

    /**
     * Builds request 12014 for one segment with its index, total, task id and the subtitle flag
     * "1". The text sent is list at index, and the text argument is used only for the containment
     * check. The advance block uses a textInterval of 0.
     */
    private void requestSysc(String text, String anchor, String speed, int index, String taskId) {
        final int requestToken = requestGeneration;
        HashMap<String, Object> param = new HashMap<>();
        param.put("anchor", voiceId);
        param.put("anchorVolume", "50");
        param.put("speed", speed);
        param.put("intonation", UserSettings.getInstance().getIntonation());
        if (UserSettings.getInstance().isVoiceEmotion()) {
            param.put("isEmotion", "1");
            param.put("degree", UserSettings.getInstance().getVoiceDegree());
            param.put("style", UserSettings.getInstance().getVoiceEmotion());
        } else {
            param.put("isEmotion", "0");
            param.put("degree", "0");
            param.put("style", "0");
        }
        param.put("currentFrame", index + "");
        param.put("totalFrame", mTotalFrames + "");
        param.put("taskId", taskId);
        param.put("text", list.get(index));
        param.put("isSrt", "1");
        if (UserSettings.getInstance().isSVipVoicePerson()) {
            param.put("superAnchor", true);
        } else {
            param.put("superAnchor", false);
        }

        HashMap<String, Object> advance_params = new HashMap<>();
        advance_params.put("afterTextTime", "0");
        advance_params.put("beforeTextTime", "2");
        advance_params.put("loopTime", "1");
        advance_params.put("musicEndTime", "-1");
        advance_params.put("musicStartTime", "0");
        advance_params.put("musicVolumeRatio", "1");
        advance_params.put("textInterval", "0");
        advance_params.put("textVolumeRatio", "1");

        param.put("advance", advance_params);
        // The test uses mFrame, not index. Example: with 5 frames, lastParam is built when mFrame
        // is 4.
        if ((mFrame + 1) == mTotalFrames) {
            lastParam = new HashMap<>();
            lastParam.put("currentFrame", mFrame + "");
            lastParam.put("totalFrame", mTotalFrames + "");
            lastParam.put("taskId", taskId);
            lastParam.put("isSrt", "1");
            lastParam.put("advance", advance_params);
        }

        // A segment of the current task whose file already exceeds 1000 bytes completes without a
        // network call.
        if (!StringUtil.isEmptyText(mTaskId) && mTaskId.equals(param.get("taskId")) && FileUtil.isValidFile(getFileName(mFrame)) && FileUtil.getFileSize(mContext, getFileName(mFrame)) > 1000) {
            Logger.info("1014拦截：" + index);
            DebugLog.writeToFile("1014拦截：" + index);
            onSynthesisCompleted();
            return;
        }
        // A task id that no longer matches mTaskId means the split changed; the request is not
        // sent and the listener is not called.
        if (!taskId.equals(mTaskId)) {
            Logger.info("拦截：taskId = " + taskId + ";mTaskId = " + mTaskId);
            return;
        }

        DebugLog.writeToFile("12014  param==" + new Gson().toJson(param));
        TtsHelper.requestTtsV9(mActivity == null ? mContext : mActivity, "12014", new Gson().toJson(param), new ResultCallback() {
            @Override
            public void onFailed(String info) {
                CallbackDispatcher.dispatchFailed(this, info);
            }

            @Override
            public void onSuccess(String data) {
                if (!isCurrentRequest(requestToken)) {
                    return;
                }
                DebugLog.writeToFile("1014  result==" + data);
                if (isCanceled) {
                    DebugLog.writeToFile("1014  拦截 111111111");
                    return;
                }
                // Multi mode compares the reply's index with muiltIndex, and single mode compares
                // it with mFrame, the two counters startSynthesizer used to pick the segment.
                if (isMulti) {
                    if (index != muiltIndex || speed != speechRate || !anchor.equals(voiceId)) {
                        DebugLog.writeToFile("1014  拦截 22222222");
                        return;
                    }
                } else {
                    if (index != mFrame || speed != speechRate || !anchor.equals(voiceId)) {
                        DebugLog.writeToFile("1014  拦截 333333333");
                        return;
                    }
                }

                // Checked again because a new split during the request may have replaced mTaskId.
                if (!taskId.equals(mTaskId)) {
                    Logger.info("拦截：taskId = " + taskId + ";mTaskId = " + mTaskId);
                    return;
                }
                if (!mText.contains(text)) {
                    return;
                }
                SynInfos synInfos = new Gson().fromJson(data, SynInfos.class);
                DebugLog.writeToFile("1014  OnDownloadFile----");

                MediaUploader mediaUploader = MediaUploader.getInstance();
                // Prefers the per-frame currentMp3Url and falls back to rawMp3Url when it is
                // empty; the file is still named by mFrame.
                mediaUploader.uploadAudio(StringUtil.isEmptyText(synInfos.currentMp3Url) ? synInfos.rawMp3Url : synInfos.currentMp3Url, getTmpPath(), "." + mFrame + ".mp3", new AudioExportHelper.ResultCallback() {

                    @Override
                    public void onSuccess() {
                        if (!isCurrentRequest(requestToken)) {
                            return;
                        }
                        DebugLog.writeToFile("1014  OnDownloadFile---- onSuccess 1111111");
                        if (isCanceled) {
                            DebugLog.writeToFile("1014  拦截 4444444");
                            return;
                        }
                        if (isMulti) {
                            if (index != muiltIndex || speed != speechRate || !anchor.equals(voiceId)) {
                                DebugLog.writeToFile("1014  拦截 5555555");
                                return;
                            }
                        } else {
                            if (index != mFrame || speed != speechRate || !anchor.equals(voiceId)) {
                                DebugLog.writeToFile("1014  拦截 6666666666");
                                return;
                            }
                        }
                        if (!mText.contains(text)) {
                            return;
                        }
                        DebugLog.writeToFile("1014  OnDownloadFile---- onSuccess 22222222");
                        DebugLog.writeToFile("1014  OnDownloadFile---- currentFrame==" + synInfos.currentFrame + "  totalFrame==" + synInfos.totalFrame);
                        onSynthesisCompleted();

                    }

                    @Override
                    public void onError(String info) {
                        if (!isCurrentRequest(requestToken)) {
                            return;
                        }
                        DebugLog.writeToFile("1014  OnDownloadFile---- onError info==" + info);
                        if (mSynthesizerManageListener == null) {
                            return;
                        }
                        if (info.equals("100046") || info.equals("100047") || info.equals("100048") || info.equals("100049") || info.equals("100050") || info.equals("100051")) {
                            mSynthesizerManageListener.onSynthesizeFailed("100046");
                            return;
                        }
                        // Unlike the request failure, a download error with 100054 or 100055 ends
                        // with a fixed message rather than server data.
                        if ("100054".equals(info) || "100055".equals(info)) {
                            Logger.debug("onSynthesizeEnd   3333");
                            mSynthesizerManageListener.onSynthesizeEnd(100055, "本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
                            mSynthesizerManageListener.onSynthesizeFailed("100055");
                            return;
                        }
                        Logger.debug("onSynthesizeEnd   4444444");
                        mSynthesizerManageListener.onSynthesizeEnd(500, "音频下载失败");
                    }
                });
                // the last frame also carries the complete audio file
                if (!isMulti && ((synInfos.currentFrame + 1) == synInfos.totalFrame)) {
                    mediaUploader.uploadAudio(synInfos.intactRawUrl, getTmpPath(), ".synthesizer.mp3", new AudioExportHelper.ResultCallback() {

                        @Override
                        public void onSuccess() {
                            if (!isCurrentRequest(requestToken)) {
                                return;
                            }
                            DebugLog.writeToFile("12014  OnDownloadFile---- onSuccess 1111111");
                            isWorking = false;
                            mTotalBufferProgress = 100;
                            mTtsData.choiceMusic = synInfos.intactRawUrl;
                            end();
                        }

                        @Override
                        public void onError(String info) {
                            if (!isCurrentRequest(requestToken)) {
                                return;
                            }
                            DebugLog.writeToFile("1014  OnDownloadFile---- onError info==" + info);
                            if (mSynthesizerManageListener == null) {
                                return;
                            }
                            if (info.equals("100046") || info.equals("100047") || info.equals("100048") || info.equals("100049") || info.equals("100050") || info.equals("100051")) {
                                mSynthesizerManageListener.onSynthesizeFailed("100046");

                                return;
                            }
                            if ("100054".equals(info) || "100055".equals(info)) {
                                Logger.debug("onSynthesizeEnd   5555555");
                                mSynthesizerManageListener.onSynthesizeEnd(100055, "本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
                                mSynthesizerManageListener.onSynthesizeFailed("100055");
                                return;
                            }
                            Logger.debug("onSynthesizeEnd   6666666");
                            mSynthesizerManageListener.onSynthesizeEnd(500, "音频下载失败");
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errCode, String errData) {
                if (!isCurrentRequest(requestToken)) {
                    return;
                }
                DebugLog.writeToFile("1014  onFailed data==" + errData + "  info==" + errCode);
                if (mSynthesizerManageListener == null) {
                    return;
                }
                if (dispatchPointsFailure(errCode, errData)) {
                    return;
                }
                if (errCode.equals("100046") || errCode.equals("100047") || errCode.equals("100048") || errCode.equals("100049") || errCode.equals("100050") || errCode.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                    return;
                }
                if ("100054".equals(errCode) || "100055".equals(errCode)) {
                    Logger.debug("onSynthesizeEnd   77777");
                    mSynthesizerManageListener.onSynthesizeEnd(100055, errData);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                    return;
                }
                if ("100049".equals(errCode)) {
                    Logger.debug("onSynthesizeEnd   8888");
                    mSynthesizerManageListener.onSynthesizeEnd(100049, errData);
                    mSynthesizerManageListener.onSynthesizeFailed("100049");
                    return;
                }
                Logger.debug("onSynthesizeEnd   99999");
                mSynthesizerManageListener.onSynthesizeEnd(500, errData);
                mSynthesizerManageListener.onSynthesizeFailed("500");
            }
        });
    }

    /**
     * Bound to the main looper, so startSynthesizer triggered by MSG_GET_TOKEN runs on the main
     * thread; the isWorking guard keeps a second message from starting a parallel run.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_TOKEN:
                    if (!isWorking) {
                        isWorking = true;
                        startSynthesizer();
                    }
                    break;
            }
        }
    };

    /**
     * Outside multi mode, if progress is already 100 but neither the combined file nor the frame
     * file exists, it reports an error instead of advancing. That error is language-specific when
     * the anchor's language is ZH or EN, and a generic 500 otherwise.
     */
    public void onSynthesisCompleted() {
        DebugLog.writeToFile("onSynthesisCompleted  11111111111 ");
        DebugLog.writeToFile("onSynthesisCompleted  mTotalBufferProgress==" + mTotalBufferProgress + "  getSynthesizerFilePath==" + FileUtil.fileExists(getSynthesizerFilePath()));
        DebugLog.writeToFile("onSynthesisCompleted  getFileName==" + getFileName(mFrame) + "  getFileName(mFrame)==" + FileUtil.fileExists(getFileName(mFrame)));
        if (!isMulti && mTotalBufferProgress == 100 && !FileUtil.fileExists(getSynthesizerFilePath()) && !FileUtil.fileExists(getFileName(mFrame))) {
            DebugLog.writeToFile("onSynthesisCompleted  222222 ");
            if (mAnchor != null && mAnchor.getDetail() != null && mAnchor.getDetail().getAnchor() != null) {
                String lg = mAnchor.getDetail().getAnchor().getLg();
                DebugLog.writeToFile("onSynthesisCompleted  44444444 ");
                if (mSynthesizerManageListener != null) {
                    if ("ZH".equalsIgnoreCase(lg)) {
                        mSynthesizerManageListener.onSynthesizeEnd(10000, mContext.getString(R.string.OnlyPlayChinese));
                        EventReporter.reportEventWithValue(mContext, "Synthesize_ErrorCode", ("jdoe===当前发音人只能播放中文"));
                    } else if ("EN".equalsIgnoreCase(lg)) {
                        mSynthesizerManageListener.onSynthesizeEnd(10000, mContext.getString(R.string.OnlyPlayEnglish));
                        EventReporter.reportEventWithValue(mContext, "Synthesize_ErrorCode", ("jdoe===当前发音人只能播放英文"));
                    } else {
                        mSynthesizerManageListener.onSynthesizeEnd(500, "音频生成失败，请重试");
                    }
                }
                isWorking = false;
                return;
            }
            isWorking = false;
            DebugLog.writeToFile("onSynthesisCompleted  333333 ");
            if (mSynthesizerManageListener != null) {
                mSynthesizerManageListener.onSynthesizeEnd(500, "音频生成失败，请重试");
            }
            return;
        }
        DebugLog.writeToFile("onSynthesisCompleted  isMulti== " + isMulti);
        if (isMulti) {
            // Integer progress, e.g. mFrame 1 of 3 frames gives 2 * 100 / 3 = 66.
            mTotalBufferProgress = ((mFrame + 1) * 100) / muiltTotalFrames;
        } else {
            mTotalBufferProgress = ((mFrame + 1) * 100) / mTotalFrames;
        }
        if (mSynthesizerManageListener != null) {

            mSynthesizerManageListener.onSynthesizeBufferProgress(mTotalBufferProgress);
            DebugLog.writeToFile("onSynthesisCompleted  mFrame111===" + mFrame);
            // Frame 0 signals that playback can begin; later frames hand over their file path.
            if (mFrame == 0) {
                mSynthesizerManageListener.onSynthesizePlaying();
            } else {
                mSynthesizerManageListener.onSynthesizeFlameEnd(mFrame, getFileName(mFrame));
            }
        }


        isComplete = true;

        // The frame is advanced only after the listener has been told, so getFileName above still
        // names the finished frame.
        mFrame++;
        if (isMulti) {
            muiltIndex++;
            DebugLog.writeToFile("onSynthesisCompleted  muiltIndex== " + muiltIndex + " mTotalFrames==" + mTotalFrames);
            // Multi mode finishes when muiltIndex reaches the split's frame count; single mode
            // finishes when mFrame reaches mTotalFrames. Both end with lastParam and progress 100.
            if (muiltIndex >= mTotalFrames) {
                isWorking = false;
                mTotalBufferProgress = 100;
                end(lastParam, mTotalFrames);
            } else {
                DebugLog.writeToFile("onSynthesisCompleted  555555555555");
                resetContinueData();
                continueSynthesizer();
            }
        } else {
            DebugLog.writeToFile("onSynthesisCompleted  mFrame==" + mFrame + "  mTotalFrames==" + mTotalFrames);
            if (mFrame >= mTotalFrames) {
                DebugLog.writeToFile("onSynthesisCompleted  66666666");
                isWorking = false;
                mTotalBufferProgress = 100;
                end(lastParam, mTotalFrames);
            } else {
                DebugLog.writeToFile("onSynthesisCompleted  mFrame222===" + mFrame);
                resetContinueData();
                continueSynthesizer();
            }
        }


    }

    /**
     * Marks a resume request. If a three-frame batch had set isOver, counters are reset and
     * synthesis continues when frames remain. Otherwise isReset stays set, so the next
     * resetContinueData clears isOver at once.
     */
    @Override
    public void continueSycn() {
        isReset = true;
        Logger.info("continueSycn  isOver===" + isOver + "  isReset==" + isReset);
        if (isOver) {
            continueNum = 0;
            continueSize = 3;
            isOver = false;
            if (isMulti ? muiltIndex < mTotalFrames : mFrame < mTotalFrames) {
                isReset = false;
                continueSynthesizer();
            }

        }

    }

    /**
     * Sends onSynthesizeCombine(1) unless isContinue is set. Multi mode ends at once. With several
     * frames, completion comes from the full-audio download. A single frame copies its ".0.mp3"
     * into the synthesizer path before end().
     */
    public void end(HashMap<String, Object> param, int totalFrames) {
        DebugLog.writeToFile("end  11111111");
        if (!isContinue) {
            if (mSynthesizerManageListener != null) {
                DebugLog.writeToFile("end  2222222");
                mSynthesizerManageListener.onSynthesizeCombine(1);
            }
        }
        if (isMulti) {
            DebugLog.writeToFile("end  33333");
            end();
        } else {
            if (totalFrames > 1) {
                DebugLog.writeToFile("end  4444444");
            } else {
                DebugLog.writeToFile("end  555555555");
                DebugLog.writeToFile("end  getTmpPath==" + (FileUtil.isValidFile(getTmpPath() + ".0.mp3")));
                FileUtil.copyFileQuietly(getTmpPath() + ".0.mp3", getSynthesizerFilePath());

                DebugLog.writeToFile("end  getSynthesizerFilePath==" + (FileUtil.isValidFile(getSynthesizerFilePath())));
                end();
            }
        }
    }

}
