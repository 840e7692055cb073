/*
 * Prepares a track's audio from its stored local source, uploads audio and lyrics through the
 * AudioExportHelper base, publishes the work with WorkApi, creates share links with
 * ShareLinkCreator and opens a ShareDialog. Real-voice records take a shorter path through
 * uploadRealInfo. Each stage starts the next from a nested callback. The instance handed out by
 * getInstance holds the current context, a reused link creator, the cancelled flag and the share
 * source, so every flow run on it shares these values. Link results come back through Handlers, so
 * dialogs are handled on the thread that started the upload.
 */
package com.galdarex.fishes.audio.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.ActivityTracker;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.api.request.ShareLinkCreator;
import com.galdarex.fishes.api.request.WorkApi;
import com.galdarex.fishes.api.session.RealInfoDao;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.CommonTipDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.ShareDialog;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

/**
 * Implements CommonTipDialog.DialogCallback so that the tip dialog built in uploadRealInfo reports
 * its buttons to onCancel and onConfirm.
 */
public class ShareManager extends AudioExportHelper implements CommonTipDialog.DialogCallback {
    /**
     * Assigned only when a real-info share link fails; it stays null until then, which onCancel
     * guards against.
     */
    private CommonTipDialog tipDialog;
    private static ShareManager instance = null;
    /**
     * Cleared at the start of share, shareRecord and resendAudio, and set by setCancelled. The
     * share and shareRecord callback chains read it between steps.
     */
    boolean cancelled;
    /**
     * Created on first use with that call's context and reused afterwards, even when later calls
     * pass another context.
     */
    private ShareLinkCreator uploader;
    /**
     * Starts null and is assigned only by shareRecord. share and resendAudio leave the value from
     * the last shareRecord call in place, and publishToCloud reads it to pick an extra refresh
     * tag.
     */
    String shareSource;

    public ShareManager(Context context) {
        this.context = context;
    }

    /**
     * str2 is used twice: as a fetchFileUrl argument and as the step name that FetchResultCallback
     * branches on. A call with "face" therefore continues on its own to "lrc" and then "audio".
     */
    final void fetchResource(Context context, TrackInfo trackInfo, String str, String str2, String str3) {
        fetchFileUrl(context, str, str2, str3, new FetchResultCallback(this, str2, trackInfo, context));
    }

    private void fetchToFile(Context context, String localPath, String str, String str2, String str3) {
        fetchFileUrl(context, str, str2, str3, new StringResultCallback() {
            @Override
            public void onSuccess(String str) {
                downloadFile(context, localPath, str);
            }

            @Override
            public void onError(String str) {
            }
        });
    }

    /**
     * Re-uploads a track from its local source file and then publishes it; FetchResultCallback
     * calls this when the audio fetch fails. checkStatus must name an existing file; otherwise a
     * toast says the work has expired and must be synthesized again.
     */
    final void shareTrack(Context context, TrackInfo trackInfo) {
        if (StringUtil.isEmptyText(trackInfo.checkStatus) || !FileUtil.isValidFile(trackInfo.checkStatus)) {
            ToastUtil.showToast(context, "作品已过期,请重新合成!");
            return;
        }
        // Sources ending in "mykj" are written out with CryptoUtil.writeBase64ToFile, and anything
        // else is converted from PCM to MP3. Both land in the temp MP3 path that the upload then
        // reads.
        if (trackInfo.checkStatus.endsWith("mykj")) {
            CryptoUtil.writeBase64ToFile(trackInfo.checkStatus, getTempMp3Path());
        } else {
            MediaProcessor.convertPcmToMp3(trackInfo.checkStatus, getTempMp3Path(), null);
        }
        uploadAudio(trackInfo, "share", getTempMp3Path(), true, new ResultCallback() {
            @Override
            public void onSuccess() {
                FileUtil.createDir(getTempMp3Path());
                publishToCloud(context, trackInfo);
            }

            @Override
            public void onError(String str) {
            }
        }, context);
    }

    /**
     * Creates a share link for a track while a loading dialog shows, and calls successCallback
     * only after the link is saved. Results pass through a Handler bound to the calling thread's
     * Looper, so this must be called from a thread that has one, normally the UI thread.
     */
    final void uploadToCloud(final TrackInfo trackInfo, final SuccessCallback successCallback) {
        final AlertDialog showLoadingDialog = DialogHelper.showLoadingDialog(this.context, this.context.getString(R.string.UploadDataToCloud));
        // what: 0 = link created, 1 = failure with the message in obj
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        AlertDialog alertDialog = showLoadingDialog;
                        if (alertDialog != null && alertDialog.isShowing()) {
                           showLoadingDialog.dismiss();
                        }
                        successCallback.onSuccess();
                        break;
                    case 1:
                        AlertDialog alertDialog2 = showLoadingDialog;
                        if (alertDialog2 != null) {
                            alertDialog2.dismiss();
                        }
                        // Builds the error dialog from the manager's stored context cast to
                        // Activity, and skips it while that Activity is finishing.
                        if (context != null && !((Activity) context).isFinishing()) {
                            new AlertDialog.Builder(context, R.style.DialogStyle).setTitle(null).setMessage((String) message.obj).setPositiveButton(context.getString(R.string.OK), null).show();
                            break;
                        }
                        break;
                }
                return false;
            }
        });
        if (this.uploader == null) {
            this.uploader = new ShareLinkCreator(this.context);
        }
        // Passes the track's fields in this fixed order, with the fixed argument "default" and the
        // duration narrowed to int by the cast.
        this.uploader.createShareLink(trackInfo.pathUrl, trackInfo.name, trackInfo.delAd, trackInfo.mixFileName, trackInfo.voicePerson, trackInfo.rawPcmFileName, trackInfo.singer, "default", (int) trackInfo.duration, new ShareLinkCreator.ShareLinkCallback() {
            @Override
            public void onSuccess(String str) {
                // Storing the link in trackInfo.path and saving the record is what lets a later
                // share call show the dialog at once instead of uploading again.
                trackInfo.path = str;
                TTSDataManager.getInstance(context).updateRecordFields(trackInfo);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String str) {
                Message message = new Message();
                message.what = 1;
                message.obj = str;
                handler.sendMessage(message);
            }
        });
    }

    final void showShareDialog(TrackInfo trackInfo) {
        ShareDialog shareDialog = new ShareDialog(this.context);
        shareDialog.setShareInfo(trackInfo);
        shareDialog.show();
    }

    /**
     * Synchronized so that only one instance is ever created. Each call overwrites that instance's
     * context, so code that reads the context field later sees the newest caller's context.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public void downloadFile(Context context, String str, String str2) {
    }

    public void startFetch(Context context, String str, String shareSource) {
        downloadFile(context, str, shareSource);
    }

    /**
     * Publishes a track, first rebuilding and uploading its audio when pathUrl or name is empty.
     * str is kept in shareSource for publishToCloud. Example: with pathUrl empty and checkStatus
     * set to a PCM file, the steps are convert to MP3, upload, lyrics upload if lrcPath is not a
     * valid file, then publishToCloud.
     */
    public void shareRecord(final TrackInfo trackInfo, String str, Context context) {
        this.cancelled = false;
        this.shareSource = str;        
        this.context = context;

        if ((StringUtil.isEmptyText(trackInfo.pathUrl)) || (StringUtil.isEmptyText(trackInfo.name))) {
            // A toast reports the audio as lost and asks for a new synthesis only when both
            // possible sources are empty.
            if (StringUtil.isEmptyText(trackInfo.checkStatus) && StringUtil.isEmptyText(trackInfo.choiceMusic)) {
                ToastUtil.showToast(context, "音频已丢失,请重新合成!");
                return;
            }
            String checkStatus = trackInfo.checkStatus;
            if (StringUtil.isEmptyText(checkStatus)) {
                checkStatus = trackInfo.choiceMusic;
            }
            if (checkStatus.endsWith("mykj")) {
                CryptoUtil.writeBase64ToFile(checkStatus, getTempMp3Path());
            } else {
                MediaProcessor.convertPcmToMp3(checkStatus, getTempMp3Path(), null);
            }
            uploadAudio(trackInfo, "audio", getTempMp3Path(), true, new ResultCallback() {
                @Override
                public void onSuccess() {
                    FileUtil.createDir(getTempMp3Path());
                    if (!cancelled) {
                        // A valid lyrics file skips the lyrics upload; otherwise uploadLrc runs
                        // first and publishing waits for its success.
                        if (FileUtil.isValidFile(trackInfo.lrcPath)) {
                            publishToCloud(context, trackInfo);
                        } else {
                            uploadLrc( trackInfo, true, new SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    publishToCloud(context, trackInfo);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String str) {
                }
            }, context);
            return;
        }
        publishToCloud(context, trackInfo);
    }

    /**
     * Reports the work to WorkApi.shareWork, sending uploadStatus as text, so 1 becomes "1".
     * Success always posts "updatacloud" on the RxBus "refresh" tag. A single-message failure
     * posts it only for the expired-work text.
     */
    public void publishToCloud(final Context context, final TrackInfo trackInfo) {
        new WorkApi(context).shareWork(trackInfo.uploadStatus + "", trackInfo.pathUrl, trackInfo.uploadId, trackInfo.name, new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onFailed(String str) {
                // The exact expired-work message sets beforeTextTime to 2 and saves the record
                // before the refresh is posted, so listeners read the new value.
                if (str.equals("作品已经过期")) {
                    trackInfo.beforeTextTime = 2;
                    TTSDataManager.getInstance(context).updateRecordFields(trackInfo);
                    RxBus.get().post("refresh", new TagMessage("updatacloud"));
                }
            }

            @Override
            public void onSuccess(String str) {
                RxBus.get().post("refresh", new TagMessage("updatacloud"));
                // If shareSource is still null here, no extra tag is posted; see the note on the
                // field.
                if ("cloud".equals(shareSource)) {
                    RxBus.get().post("refresh", new TagMessage("share_cloud"));
                }else if ("cloud2".equals(shareSource)) {
                    RxBus.get().post("refresh", new TagMessage("sharecloud2"));
                }
            }

            @Override
            public void onFailed(String str, String str2) {
                CallbackDispatcher.handleFailure(this, str, str2);
            }
        });
    }

    /**
     * Rebuilds and re-uploads a track's audio and then its lyrics, without publishing or showing a
     * dialog. It uses the temp mix path, passes false where the share flows pass true, and uses
     * the stored context. checkStatus or choiceMusic must be set by the caller.
     */
    public void resendAudio(TrackInfo trackInfo) {
        this.cancelled = false;
        this.shareSource = this.shareSource;        
        String checkStatus = trackInfo.checkStatus;
        if (StringUtil.isEmptyText(checkStatus)) {
            checkStatus = trackInfo.choiceMusic;
        }
        if (checkStatus.endsWith("mykj")) {
            CryptoUtil.writeBase64ToFile(checkStatus, getTempMixPath());
        } else {
            MediaProcessor.convertPcmToMp3(checkStatus, getTempMixPath(), null);
        }
        uploadAudio(trackInfo, "audio", getTempMixPath(), false, new ResultCallback() {
            @Override
            public void onSuccess() {
                FileUtil.createDir(getTempMixPath());
                // Lyrics are uploaded after every successful audio upload, whatever lrcPath holds.
                uploadLrc(trackInfo,false, new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                    }
                });
            }

            @Override
            public void onError(String str) {
            }
        }, this.context);
    }

    @Override
    public void onCancel() {
        if (this.tipDialog != null && this.tipDialog.isShowing()) {
            this.tipDialog.dismiss();
        }
    }

    /**
     * Builds a share link from a real-voice record's result URL, text and stats, stores the link
     * on the record, saves it, and calls successCallback on the Handler's thread. The title is
     * realInfo.text cut by CommonUtils.truncateTo15.
     */
    public void uploadRealInfo(final Context context, final RealInfo realInfo, final SuccessCallback successCallback) {
        AlertDialog loadingDialog = null;
        try {
            final AlertDialog showLoadingDialog = DialogHelper.showLoadingDialog(context, context.getString(R.string.UploadDataToCloud));
            loadingDialog = showLoadingDialog;
            // what: 0 = link created, 1 = failure with the message in obj
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 0:
                            if (showLoadingDialog != null && showLoadingDialog.isShowing()) {
                                showLoadingDialog.dismiss();
                            }
                            successCallback.onSuccess();
                            return;
                        case 1:
                            showLoadingDialog.dismiss();
                            tipDialog = new CommonTipDialog(ShareManager.this);
                            // The button labels come from the manager's stored context, not from
                            // the context parameter.
                            tipDialog.showDialog((String) message.obj, ShareManager.this.context.getString(R.string.cancel), ShareManager.this.context.getString(R.string.OK));
                            return;
                        default:
                            return;
                    }
                }
            };
            if (this.uploader == null) {
                this.uploader = new ShareLinkCreator(context);
            }
            String truncateTo15 = CommonUtils.truncateTo15(realInfo.text);
            realInfo.title = truncateTo15;
            ShareLinkCreator shareLinkCreator = this.uploader;
            String str = realInfo.resulturl;
            // Integer.parseInt throws NumberFormatException when textlength or duration is not a
            // plain integer. The catch below then only closes the loading dialog, and
            // successCallback is not called.
            shareLinkCreator.createShareLink(str, str, truncateTo15, truncateTo15, Integer.parseInt(realInfo.textlength), realInfo.anchorname, "1111", "default", Integer.parseInt(realInfo.duration), new ShareLinkCreator.ShareLinkCallback() {
                @Override
                public void onSuccess(String str) {
                    realInfo.shareUrl = str;
                    // An ID of 0 on the looked-up record is taken as no stored row, so the record
                    // is inserted; any other ID updates the existing row.
                    if (RealInfoDao.getInstance(context).findByRealId(realInfo.id).ID == 0) {
                        RealInfoDao.getInstance(context).insert(realInfo);
                    } else {
                        RealInfoDao.getInstance(context).update(realInfo);
                    }
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailed(String str) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = str;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Takes the shortest route to the share dialog. A non-empty path, such as the link
     * uploadToCloud stores, shows the dialog at once. An empty pathUrl or name runs the full
     * export chain. Otherwise only a link is created first; for example, pathUrl and name set with
     * path empty takes this third branch.
     */
    public void share(final TrackInfo trackInfo, Context context) {
        this.cancelled = false;
        this.context = context;
        if (trackInfo.path != null && trackInfo.path.length() > 0) {
            showShareDialog(trackInfo);
        } else if ((trackInfo.pathUrl == null || trackInfo.pathUrl.length() <= 0) || (trackInfo.name == null || trackInfo.name.length() <= 0)) {
            exportAudioAsync(trackInfo, new AudioShareCallback(this, trackInfo, context));
        } else {
            uploadToCloud(trackInfo, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    showShareDialog(trackInfo);
                }
            });
        }
    }

    /**
     * Wraps a real-voice record in a TrackInfo for the share dialog. The first 20 characters of
     * text go into delAd and mixFileName, so a 35-character text keeps characters 0 to 19. The ID
     * goes into loopCount and the share URL into path. A record without shareUrl is uploaded
     * first.
     */
    public void shareRealInfo(final Context context, final RealInfo realInfo) {
        if (realInfo.shareUrl != null) {
            String str;
            if (realInfo.text.length() > 20) {
                str = realInfo.text.substring(0, 20);
            } else {
                str = realInfo.text;
            }
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.delAd = str;
            trackInfo.mixFileName = str;
            trackInfo.loopCount = realInfo.ID;
            trackInfo.path = realInfo.shareUrl;
            trackInfo.pathUrl = realInfo.resulturl;
            showShareDialog(trackInfo);
            return;
        }

        uploadRealInfo(context, realInfo, new SuccessCallback() {
            @Override
            public void onSuccess() {
                String str;
                // Reads the record back from RealInfoDao so that ID and shareUrl are the values
                // uploadRealInfo just saved.
                RealInfo savedInfo = RealInfoDao.getInstance(context).findByRealId(realInfo.id);
                if (realInfo.text.length() > 20) {
                    str = realInfo.text.substring(0, 20);
                } else {
                    str = realInfo.text;
                }
                TrackInfo trackInfo = new TrackInfo();
                trackInfo.delAd = str;
                trackInfo.mixFileName = str;
                trackInfo.loopCount = savedInfo.ID;
                trackInfo.path = savedInfo.shareUrl;
                trackInfo.pathUrl = realInfo.resulturl;
                showShareDialog(trackInfo);
            }
        });
    }

    /**
     * Handles the tip dialog's OK button. When AccountSession reports isGuestLoggedIn() as false,
     * it opens login from the stored context if that is an Activity, otherwise from
     * ActivityTracker's current Activity. The dialog is then closed if it is still showing.
     */
    @Override
    public void onConfirm() {
        if (!AccountSession.getInstance().isGuestLoggedIn()) {
            if (this.context instanceof Activity) {
                CommonUtils.goToLogin((Activity) this.context);
            } else {
                CommonUtils.goToLogin(ActivityTracker.getInstance().getCurrentActivity());
            }
            this.tipDialog.dismiss();
        }
        if (this.tipDialog != null && this.tipDialog.isShowing()) {
            this.tipDialog.dismiss();
        }
    }

    /**
     * Only raises the flag, so an upload already running still finishes, and the chains stop at
     * their next check.
     */
    public void setCancelled() {
        this.cancelled = true;
    }
}
