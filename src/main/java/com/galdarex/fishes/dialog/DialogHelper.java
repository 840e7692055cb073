/*
 * Builds and shows the app's modal dialogs as static helpers. Each one inflates a layout, wires
 * its buttons, and reports choices through small callback interfaces or by writing straight to
 * UserSettings, TTSDataManager records or files. The naming dialogs read every saved record from
 * TTSDataManager to turn a proposed title or file name into one no record uses, then either
 * persist the TrackInfo or hand it to ExportActivity. Two static fields hold the one ConfirmDialog
 * and the one ActionDialog builder currently in use, so opening another dialog of that kind
 * dismisses the earlier one first. Most entry points cast the Context to Activity and return
 * without showing anything when that Activity is finishing or destroyed.
 */
package com.galdarex.fishes.dialog;

import app.prefs.NameSanitizer;

import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.widget.ClearEditText;
import com.galdarex.fishes.api.DurationFormatter.MusicFile;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.usercenter.HelpActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Has only static members and keeps shared dialog state in static fields, so calls are expected on
 * the UI thread, as Android views require.
 */
public class DialogHelper {
    /**
     * The ConfirmDialog last opened by showSingleButtonDialog or showTwoButtonDialog. Each of
     * those dismisses and replaces it, and their button handlers dismiss whatever this field holds
     * at click time.
     */
    private static ConfirmDialog currentDialog;

    
    /**
     * Reports which button in showThreeButtonDialog was pressed, as 0, 1 or 2 from first to third.
     */
    public interface ChoiceCallback {
        void onChoiceSelected(int choiceIndex);
    }

    /**
     * Shows a hint with the given text unless the user has opted out. The context is cast to
     * Activity without a check, and nothing is shown when that Activity is finishing or
     * isShowNextTip is false.
     */
    public static void showCheckNextDialog(final Context context, final String showContent) {
        if (!((Activity)context).isFinishing() && UserSettings.getInstance().isShowNextTip()) {
            // The dialog is shown first and its window content is then replaced by the custom
            // layout, so every view below is looked up through getWindow() after show().
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").show();
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.getWindow().setContentView(R.layout.dialog_check_next);
            TextView compileContent = (TextView) alertDialog.getWindow().findViewById(R.id.compileContent);
            compileContent.setText(showContent);
            CheckBox checkBox = (CheckBox) alertDialog.getWindow().findViewById(R.id.checkBoxId);
            // Ticking the box stores false so later calls return early, and unticking it before
            // closing stores true again. Only the box's state when the dialog closes matters.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        UserSettings.getInstance().setShowNextTip(false);
                    } else {
                        UserSettings.getInstance().setShowNextTip(true);
                    }
                }
            });
            // The confirm control is a LinearLayout, not a Button, and it only closes the dialog
            // because the checkbox has already saved the preference.
            LinearLayout okBtn = (LinearLayout) alertDialog.getWindow().findViewById(R.id.checknextbtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Same flow as showCheckNextDialog but for the music hint, with no custom text. The window is
     * full height and 90% of the screen width, e.g. 972 px on a 1080 px wide screen after the int
     * cast.
     */
    public static void showMusicHitDialog(final Context context) {
        if (!((Activity)context).isFinishing() && UserSettings.getInstance().isShowMusicTip()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").show();
            alertDialog.getWindow().setLayout((int) (DisplayHelper.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.getWindow().setContentView(R.layout.dialog_music_hit);
            CheckBox checkBox = (CheckBox) alertDialog.getWindow().findViewById(R.id.checkBoxId);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This dialog is gated on isShowMusicTip, and its checkbox writes that same
                    // setting.
                    if (isChecked) {
                        UserSettings.getInstance().setShowMusicTip(false);
                    } else {
                        UserSettings.getInstance().setShowMusicTip(true);
                    }
                }
            });
            LinearLayout okBtn = (LinearLayout) alertDialog.getWindow().findViewById(R.id.checknextbtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shortcut for showExportDialog with operateType "tools", which is passed through unchanged to
     * ExportActivity.
     */
    public static void showToolsExportDialog(final Activity context, final TrackInfo model) {
        showExportDialog(context, model, "tools");
    }

    /**
     * Asks for a title for the export, turns it into a file name no saved record uses, and starts
     * ExportActivity with the updated model. Returns at once for a null or finishing Activity, and
     * needs a thread with a Looper because it creates a Handler with the default constructor.
     */
    public static void showExportDialog(final Activity context, final TrackInfo model, final String operateType) {
        if (context == null || context.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").create();
        // The layout is set as the dialog view before show() and again as the window content
        // afterwards. Every lookup below goes through getWindow(), so it finds the views of the
        // window content.
        alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.dialog_note, null));
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (DisplayHelper.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setContentView(R.layout.dialog_note);
        final ClearEditText titleEdit = (ClearEditText) alertDialog.getWindow().findViewById(R.id.titleId);
        // Runs from a message sent with a 100 ms delay rather than directly, so focusing the title
        // field, moving the cursor to its end and requesting the soft keyboard happen after show()
        // has returned. Only message 1 is handled.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                    titleEdit.setSelection(titleEdit.getText().length());
                    if (context != null){
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(titleEdit, 0);
                    }
                }
            }
        };
        TextView title = (TextView) alertDialog.getWindow().findViewById(R.id.title);
        title.setText(R.string.text_input_title);
        handler.sendEmptyMessageDelayed(1, 100);
        // The field is pre-filled from model.delAd, and a title over 30 characters is cut to its
        // first 29, so a 35-character title shows 29. An empty title leaves both the field and
        // model.delAd empty.
        String finalTitle = "";
        if (!StringUtil.isEmptyText(model.delAd)) {
            finalTitle = model.delAd;
            if (finalTitle.length() > 30) {
                finalTitle = finalTitle.substring(0, 29);
            }
        }
        titleEdit.setText(finalTitle);
        // The model carries the shortened title from here on, even if the user then closes the
        // dialog without confirming.
        model.delAd = finalTitle;
        final ClearEditText descEdit = (ClearEditText) alertDialog.getWindow().findViewById(R.id.descId);
        // When the model has no mixFileName, the description defaults to the app name followed by
        // a fixed suffix.
        if (!TextUtils.isEmpty(model.mixFileName) && !model.mixFileName.isEmpty()) {
            descEdit.setText(model.mixFileName);
        } else {
            descEdit.setText(context.getString(R.string.app_name) + "-专业配音服务软件");
        }
        ImageView close = (ImageView) alertDialog.getWindow().findViewById(R.id.m_close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView sure = (TextView) alertDialog.getWindow().findViewById(R.id.m_sure_tv);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever stripSymbols returns has every space removed, and the result becomes
                // the base file name stored in delAd.
                String title = StringUtil.stripSymbols(titleEdit.getText().toString());
                model.delAd = title.replaceAll(" ", "");
                // Only when choiceMusic equals this exact literal does the extension come from the
                // model's fileFormat; every other value exports as .mp3. choiceMusic must be
                // non-null here.
                if (model.choiceMusic.equals("格式转化")) {
                    model.anchorCollection = model.delAd + "." + model.fileFormat;
                }else{
                    model.anchorCollection = model.delAd + ".mp3";
                }
                // Recovers the extension, dot included, by cutting the base name off the front.
                // For example, base "song" and "song.wav" give ".wav", so the suffixed names below
                // keep the same extension.
                String ext = model.anchorCollection.substring(model.delAd.length());
                ArrayList<TrackInfo> list = TTSDataManager.getInstance(context).getAllRecordsByTime();
                int ll = 0;
                // append a counter and rescan until no saved record uses the same file name
                for (int i=0;i<list.size();i++){
                    String names = list.get(i).anchorCollection;
                    if (names != null && names.equals(model.anchorCollection)){
                        ll++;
                        model.anchorCollection = String.format("%s_%s%s", model.delAd, ll, ext);
                        // Setting i to -1 makes the loop's i++ restart the scan at 0, because a
                        // new suffix can collide with a record already passed. With saved
                        // "song.mp3" and "song_1.mp3", the name becomes song_1.mp3 and then
                        // song_2.mp3. The counter only grows, so the scan ends once nothing
                        // matches.
                        i = -1;
                    }
                }
                // A leftover file with the target name that no saved record uses is deleted first,
                // so the export never collides with an older output.
                if (FileUtil.isValidFile(PathConfig.worksDirPath() + model.anchorCollection)){
                    FileUtil.deleteFile(PathConfig.worksDirPath() + model.anchorCollection);
                }
                // ExportActivity receives the final file name in model.anchorCollection, and the
                // dialog is dismissed only after the activity has been started.
                ExportActivity.startForTtsData(context, operateType, model);
                alertDialog.dismiss();
            }
        });
    }
    
    /**
     * Asks for a title and description for a new recording, moves its audio into the works folder
     * under a unique file name, updates the record and reports back. Returns early for a null,
     * destroyed or finishing Activity; callback must be non-null because it is called without a
     * check.
     */
    public static void showNoteSaveDialog(final Context context, final TrackInfo trackInfo, final NoteCallback callback) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").create();
        alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.dialog_note, null));
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (DisplayHelper.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setContentView(R.layout.dialog_note);
        final ClearEditText titleEdit = (ClearEditText) alertDialog.getWindow().findViewById(R.id.titleId);
        // Same delayed focus-and-keyboard step as in showExportDialog. Here context is used
        // without a null check because the method has already returned on null.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                    titleEdit.setSelection(titleEdit.getText().length());
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(titleEdit, 0);
                }
            }
        };
        TextView title = (TextView) alertDialog.getWindow().findViewById(R.id.title);
        title.setText(R.string.输入标题);
        handler.sendEmptyMessageDelayed(1, 100);
        // A stored title is used as it is. Otherwise one is derived from voiceId: capped at 98
        // characters when longer than 100, cleared of the bracketed seconds markers the matcher
        // finds, stripped of symbols, and cut to 29 characters when it has 30 or more.
        String delAd;
        if (trackInfo.delAd != null && !trackInfo.delAd.isEmpty()) {
            delAd = trackInfo.delAd;
        }else{
            String voiceId = trackInfo.voiceId;
            if (voiceId != null && voiceId.length() > 100) {
                voiceId = voiceId.substring(0, 98);
            }
            Matcher matcher = app.prefs.StringUtil.matchBracketSeconds(voiceId);
            while (matcher.find()) {
                // Each match removes the first literal "[…秒]" built from its captured text, e.g. a
                // captured 2 removes the first "[2秒]".
                voiceId = voiceId.replaceFirst("\\[" + matcher.group(1) + "秒\\]", "");
            }
            delAd = StringUtil.stripSymbols(voiceId);
            if (delAd.length() >= 30) {
                delAd = delAd.substring(0, 29);
            }
        }
        ArrayList<TrackInfo> list = TTSDataManager.getInstance(context).getAllRecordsByTime();
        String name = delAd;
        int ll = 0;
        // append a counter and rescan until no saved record has the same title
        for (int i=0;i<list.size();i++){
            if (i < 0){
                i = 0;
            }
            String titles = list.get(i).delAd;
            if (titles != null && titles.equals(name)){
                ll++;
                // Titles are compared here rather than file names, and the counter is appended to
                // the original title, so saved titles "a" and "a_1" turn a proposed "a" into
                // "a_2".
                name = String.format("%s_%s", delAd, ll);
                i = -1;
            }
        }
        // Sanitizing happens after the uniqueness check, and the edit box shows the result with
        // spaces removed while trackInfo.delAd keeps any spaces.
        name = NameSanitizer.sanitize(name);
        titleEdit.setText(name.replaceAll(" ", ""));
        trackInfo.delAd = name;
        final ClearEditText descEdit = (ClearEditText) alertDialog.getWindow().findViewById(R.id.descId);
        if (!TextUtils.isEmpty(trackInfo.mixFileName) && !trackInfo.mixFileName.isEmpty()) {
            descEdit.setText(trackInfo.mixFileName);
        } else {
            descEdit.setText(context.getString(R.string.app_name) + context.getString(R.string._专业配音软件));
        }
        ImageView close = (ImageView) alertDialog.getWindow().findViewById(R.id.m_close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView sure = (TextView) alertDialog.getWindow().findViewById(R.id.m_sure_tv);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the stripped title is empty, a toast is shown and the dialog stays open, but
                // trackInfo.delAd has already been overwritten with that empty value.
                String title = StringUtil.stripSymbols(titleEdit.getText().toString());
                trackInfo.delAd = title;
                if (StringUtil.isEmptyText(trackInfo.delAd)) {
                    ToastUtil.showToast(context, "请添加名称!");
                } else {
                    String newTitle = title;
                    ArrayList<TrackInfo> list = TTSDataManager.getInstance(context).getAllRecordsByTime();
                    int ll = 0;
                    // append a counter and rescan until no saved record uses the same file name
                    for (int i=0;i< list.size();i++){
                        if (i < 0){
                            i = 0;
                        }
                        String titles = list.get(i).anchorCollection;
                        // Only .mp3 file names are compared, and the counter goes on the typed
                        // title, so the record title and the file name can differ. Typing "a" with
                        // a saved "a.mp3" stores title "a" and file "a_1.mp3".
                        if (titles != null && titles.equals(newTitle+".mp3")){
                            ll++;
                            newTitle = String.format("%s_%s", title, ll);
                            i = -1;
                        }
                    }
                    // The audio is moved only when the record has a source path. The directory
                    // from externalAppDirPath is created first if missing, and the target is the
                    // works path plus the unique name and .mp3.
                    if (trackInfo.getAnchorLabel() != null){
                        if(!new File(PathConfig.externalAppDirPath()).exists()){
                            new File(PathConfig.externalAppDirPath()).mkdirs();
                        }
                        FileUtil.moveFile(trackInfo.getAnchorLabel(),PathConfig.worksDirPath()+newTitle + ".mp3");
                    }
                    // The record is updated after the move so anchorCollection names the moved
                    // file. After dismissal, onSaveStart and onSaved run back to back, with
                    // onSaved receiving the title rather than the file name.
                    String desc = descEdit.getText().toString();
                    trackInfo.mixFileName = desc;
                    trackInfo.anchorCollection = String.format("%s.mp3", newTitle);
                    TTSDataManager.getInstance(context).updateRecordFields(trackInfo);
                    alertDialog.dismiss();
                    callback.onSaveStart();
                    callback.onSaved(trackInfo.delAd);
                }
            }
        });
    }
    
    /**
     * Receives save events from showNoteSaveDialog. onSaveStart and onSaved arrive together after
     * the record update, while closing the dialog with the close icon reports nothing.
     */
    public interface NoteCallback {
        void onSaveStart();

        void onSaveCancel();

        void onSaved(String recordName);
    }

    
    /**
     * Builder of the ActionDialog opened by showLongTextTip or showPayCenterDialog. Each of them
     * dismisses and clears an earlier one before building its own, so the two never stack.
     */
    static ActionDialog.Builder<ActionDialog.Builder<?>> sharedDialog;

    /**
     * Returns true only when a login prompt was shown, which needs a non-VIP user and text longer
     * than 500 characters: 501 characters show it, 500 do not. VIP users get false and
     * sharedDialog is left untouched.
     */
    public static boolean showLongTextTip(String text, Activity activity){
        if (AccountSession.getInstance().isVip()){
            return false;
        }
        // If dismiss throws, the exception is printed and the field keeps the old builder, which
        // the null check below then reuses.
        if (sharedDialog != null) {
            try {
                sharedDialog.dismiss();
                sharedDialog = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Even when the text is 500 characters or fewer, an earlier shared dialog has been
        // dismissed by now and a new unshown builder is left in the field.
        if (sharedDialog == null) {
            sharedDialog = new ActionDialog.Builder<>(activity);
        }
        
        if (text.length() > 500) {
            sharedDialog.setLayout(R.layout.dialog_login_tip)
                    .setGravity(Gravity.CENTER)
                    .setAnimStyle(R.style.ScaleAnimStyle)
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .setOnDismissListener(dialog -> {

                    })
                    .setViewClick(R.id.cancel_tv, (dialog, view) -> {
                        // Both buttons clear the field after dismissing, so the next call builds a
                        // fresh builder. The confirm button opens the login flow before
                        // dismissing.
                        if (sharedDialog != null) {
                            sharedDialog.dismiss();
                            sharedDialog = null;
                        }
                    }).setViewClick(R.id.ok_tv, (dialog, view) -> {
                        if (sharedDialog != null) {
                            CommonUtils.goToLogin(activity);
                            sharedDialog.dismiss();
                            sharedDialog = null;
                        }
                    });
            sharedDialog.show();
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Last payment option chosen in the pay center, from 1 to 3. Being static, it starts at 1 and
     * survives after the dialog closes.
     */
    private static int selectedPayOption = 1;

    /**
     * Stores payChoice and shows the chosen mark on the matching icon: 1 for iv1, 2 for iv2, 3 for
     * iv3. Any other value is still stored but leaves all three icons unchosen.
     */
    private static void updatePayChoiceIcons(int payChoice,ImageView iv1, ImageView iv2, ImageView iv3){
        selectedPayOption = payChoice;
        iv1.setImageResource(payChoice == 1 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        iv2.setImageResource(payChoice == 2 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        iv3.setImageResource(payChoice == 3 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
    }
    /**
     * Shows the pay center to non-VIP users, replacing any earlier shared dialog the same way
     * showLongTextTip does. The icons are looked up from the builder after setLayout and before
     * show.
     */
    public static void showPayCenterDialog(Activity activity) {
        if (AccountSession.getInstance().isVip()){
            return;
        }
        if (sharedDialog != null) {
            try {
                sharedDialog.dismiss();
                sharedDialog = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (sharedDialog == null) {
            sharedDialog = new ActionDialog.Builder<>(activity);
        }
        sharedDialog.setLayout(R.layout.dialog_pay_center)
                .setGravity(Gravity.CENTER)
                .setAnimStyle(R.style.ScaleAnimStyle)
                .setCanceledOnTouchOutside(true)
                .setCancelable(true);
        TextView mPayBtn = (TextView) sharedDialog.findViewById(R.id.m_pay_tv);
        ImageView iconVipIv = (ImageView) sharedDialog.findViewById(R.id.m_choice_vip_iv);
        ImageView iconWxIv = (ImageView) sharedDialog.findViewById(R.id.m_choice_wx_iv);
        ImageView iconAliIv = (ImageView) sharedDialog.findViewById(R.id.m_choice_ali_iv);

        // Clearing the field on dismiss means every way of closing, including an outside touch or
        // Back, lets the next call build a fresh builder. Each option records its choice and then
        // closes the dialog.
        sharedDialog.setOnDismissListener(dialog -> {
            if (sharedDialog != null) {
                sharedDialog = null;
            }
        })
                .setViewClick(R.id.group_life_member, (dialog, view) -> {
                    updatePayChoiceIcons(1,iconVipIv,iconWxIv,iconAliIv);
                    if (sharedDialog != null) {
                        sharedDialog.dismiss();
                    }
                })
                .setViewClick(R.id.m_wechat_ll, (dialog, view) -> {
                    updatePayChoiceIcons(2,iconVipIv,iconWxIv,iconAliIv);
                    if (sharedDialog != null) {
                        sharedDialog.dismiss();
                    }
                })
                .setViewClick(R.id.m_alipay_ll, (dialog, view) -> {
                    updatePayChoiceIcons(3,iconVipIv,iconWxIv,iconAliIv);
                    if (sharedDialog != null) {
                        sharedDialog.dismiss();
                    }
                })
                .setViewClick(R.id.m_pay_tv, (dialog, view) -> {
                    if (sharedDialog != null) {
                        sharedDialog.dismiss();
                    }
                });
        sharedDialog.show();
    }
    /**
     * Lets the user confirm or edit the name of an imported audio file. Returns early for a null,
     * destroyed or finishing Activity.
     */
    public static void showAudioNameInput(final Context context, MusicFile musicFiles, final NameCallback callback) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").create();
        alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.dialog_import_load_auido, null));
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (DisplayHelper.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setContentView(R.layout.dialog_import_load_auido);
        final EditText text = alertDialog.getWindow().findViewById(R.id.titleId);
        // append adds the file's name after any text the layout already places in the field.
        text.append(musicFiles.name);

        LinearLayout cancelBtn = alertDialog.getWindow().findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        LinearLayout okBtn = alertDialog.getWindow().findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = text.getText().toString();
                // Only input that hasText accepts is reported; otherwise a long toast is shown and
                // the dialog stays open. With a null callback, the confirm button neither reports
                // nor closes.
                if (StringUtil.hasText(input)) {
                    if (callback != null) {
                        callback.onNameConfirmed(input);
                        alertDialog.dismiss();
                    }
                } else {
                    Toast.makeText(context, "请输入音乐名称", Toast.LENGTH_LONG).show();
                }
            }
        });

    }    public interface NameCallback {
        /**
         * Receives the name exactly as typed, without trimming.
         */
        void onNameConfirmed(String name);
    }

    
    /**
     * 显示一个警告对话框，用于提醒用户采取行动。
     *
     * @param context 上下文，用于显示对话框
     * @param message 对话框中显示的消息
     * @param leftText 左侧按钮的文本，用于用户选择放弃操作
     * @param rightText 右侧按钮的文本，用于用户选择继续操作
     * @param listener 回调接口，用于处理用户的选择
     */
    public static void showWarningDialog(Context context, String message, String leftText, String rightText, IndexCallback listener) {
        // 定义对话框标题
        String title = "温馨提示";
        // 调用另一个方法来显示带有两个按钮的对话框
        showTwoButtonDialog(context, title, message, leftText, rightText, listener);
    }

    
    /**
     * Shows a cancelable message with one acknowledge button. Both callbacks are empty, so the
     * caller learns nothing about how the dialog was closed.
     */
    public static void showMessageDialog(Context context, String message) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        CommonTipDialog dialog = new CommonTipDialog(new CommonTipDialog.DialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setCancelable(true);
        dialog.showConfirm(message, context.getString(R.string.dialog_common_i_know));
    }

    /**
     * Same as showMessageDialog, but the caller's callback is passed to CommonTipDialog so it
     * hears the user's response.
     */
    public static void showTipDialog(Context context, CommonTipDialog.DialogCallback callback, String message) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        CommonTipDialog dialog = new CommonTipDialog(callback);
        dialog.setCancelable(true);
        dialog.showConfirm(message, context.getString(R.string.dialog_common_i_know));
    }

    
    /**
     * Returns early for a null, destroyed or finishing Activity. choiceCallback must be non-null
     * because each button calls it, without a check, before dismissing.
     */
    public static void showThreeButtonDialog(Context context, String title, String fstText, String scdText, String thdText, final ChoiceCallback choiceCallback) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").create();
        alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.dialog_three_btn_dialog, null));
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (DisplayHelper.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setContentView(R.layout.dialog_three_btn_dialog);
        
        TextView titleView = alertDialog.getWindow().findViewById(R.id.dialog_three_title);
        titleView.setText(title);
        
        // One Button variable is reused for all three buttons; each listener captures its fixed
        // index, 0, 1 or 2, and not the variable.
        Button button = alertDialog.getWindow().findViewById(R.id.dialog_three_firstBtn);
        button.setText(fstText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCallback.onChoiceSelected(0);
                alertDialog.dismiss();
            }
        });
        
        button = alertDialog.getWindow().findViewById(R.id.dialog_three_secondBtn);
        button.setText(scdText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCallback.onChoiceSelected(1);
                alertDialog.dismiss();
            }
        });

        button = alertDialog.getWindow().findViewById(R.id.dialog_three_thirdBtn);
        button.setText(thdText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCallback.onChoiceSelected(2);
                alertDialog.dismiss();
            }
        });
    }

    
    /**
     * Like showTipDialog, with a title shown above the message.
     */
    public static void showTipWithTitle(Context context, CommonTipDialog.DialogCallback callback, String title, String message) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        CommonTipDialog dialog = new CommonTipDialog(callback);
        dialog.setCancelable(true);
        dialog.showTitle(title);
        dialog.showConfirm(message, context.getString(R.string.dialog_common_i_know));
    }

    /**
     * Replaces any dialog held in currentDialog with a one-button ConfirmDialog. The context is
     * cast to Activity and is not null-checked.
     */
    public static void showSingleButtonDialog(Context context, String title, String message, String confirmText, int backgroundRes, int textColorRes, final IndexCallback listener) {
        if (((Activity)context).isFinishing()) {
            return;
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialog = new ConfirmDialog(context);
        currentDialog.setTitleText(title);
        currentDialog.setMessageText(message);

        // The negative side gets no text and no listener; only the positive button, styled with
        // the given background and text colour, reports index 1 before dismissing.
        currentDialog.setNegative(null, null);
        currentDialog.setPositive(confirmText, backgroundRes, textColorRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndex(1);
                }
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
    }
    
    /**
     * Two-button variant: cancel reports 0 and confirm reports 1, each before dismissing, and
     * confirm always uses the bg_tip_left background with white text. It shares currentDialog with
     * showSingleButtonDialog, so either one replaces the other.
     */
    public static void showTwoButtonDialog(Context context, String title, String message, String cancelText, String confirmText, final IndexCallback listener) {
        if (((Activity)context).isFinishing()) {
            return;
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialog = new ConfirmDialog(context);
        currentDialog.setTitleText(title);
        currentDialog.setMessageText(message);

        currentDialog.setNegative(cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndex(0);
                }
                // dismiss acts on currentDialog as it is at click time. The field is replaced
                // rather than cleared, so after dismissal it keeps this dialog until the next
                // call.
                currentDialog.dismiss();
            }
        });
        currentDialog.setPositive(confirmText, R.drawable.bg_tip_left, R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndex(1);
                }
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
    }public static void showConfirmDialog(Context context, String title,String message, String cancelText, String confirmText, final CommonTipDialog.DialogCallback callback) {
        // Returns early for a null, destroyed or finishing Activity; otherwise the callback goes
        // to a CommonTipDialog built with this context.
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final CommonTipDialog dialog = new CommonTipDialog(context, callback);
        dialog.setCancelable(true);
        
        // With an empty message, the title is shown as the body instead of as a title; otherwise
        // the title is set above the message. In both cases the confirm text is passed before the
        // cancel text.
        if (StringUtil.isEmptyText(message)) {
            dialog.showDialog(title, confirmText, cancelText);
        } else {
            dialog.showTitle(title);
            dialog.showDialog(message, confirmText, cancelText);
        }
        
    }public static AlertDialog showCancelProgressDialog(Context context, String message, DialogInterface.OnCancelListener listener){
        // Shows a full-screen progress dialog that outside touches cannot close, and returns it
        // for the caller to dismiss. The context is not checked, and the message replaces the
        // layout's text only when it is non-empty.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setContentView(R.layout.dialog_progressbar);
        alertDialog.setCanceledOnTouchOutside(false);
        ProgressBar progressBar = (ProgressBar)alertDialog.findViewById(R.id.dialog_progress_round);
        TextView textView = (TextView)alertDialog.findViewById(R.id.dialog_progress_tips);
        if (!TextUtils.isEmpty(message)){
            textView.setText(message);
        }
        // Without a listener, every key event is consumed, so Back cannot cancel the dialog. With
        // one, Back cancels it and the listener runs.
        if (listener == null) {
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        } else {
            alertDialog.setOnCancelListener(listener);
        }
        return alertDialog;
    }public static void showPrivacyDialog(Activity activity, ActionDialog.ClickCallback clickCallBack) {
        // Shows the privacy consent sheet from the bottom. The close icon dismisses without
        // calling clickCallBack, the two links open help pages in HelpActivity, and only the
        // confirm button calls clickCallBack before dismissing.
        ActionDialog.Builder builder = new ActionDialog.Builder<>(activity);
        builder.setLayout(R.layout.dialog_consent_privacy)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.BottomAnimStyle)
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setViewClick(R.id.iv_close, (dialog, view) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        }).setViewClick(R.id.user_statement, (dialog, view) -> {
            HelpActivity.startWithTitle(activity, "用户服务条款","http://www.app-docs.example/newapp/default/#/?app=配音鱼&abb=Acme&c=AcmeLtd&type=py");
        }).setViewClick(R.id.privacy, (dialog, view) -> {
            HelpActivity.startWithTitle(activity, activity.getString(R.string.app_name)+"隐私政策","http://www.app-docs.example/newapp/default/#/pages/privacy/xz/privacy?app=配音鱼&abb=Acme&c=AcmeLtd&type=py&appid=YOUR_APP_ID");
        }).setViewClick(R.id.tv_ok, new ActionDialog.ClickCallback<View>() {
            @Override
            public void onClick(ActionDialog dialog, View view) {
                if (clickCallBack != null) {
                    clickCallBack.onClick(dialog, view);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }    public static AlertDialog showLoadingDialog(Context context, String message) {
        // Returns null when the context is null or its Activity is destroyed or finishing, so
        // callers must check the result before dismissing. Otherwise the dialog spans the screen
        // width, wraps its height and blocks outside touches and every key, so only code can close
        // it.
        if (context == null) {
            return null;
        }
        final Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            return null;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setContentView(R.layout.dialog_progressbar);
        ProgressBar progressBar = (ProgressBar)alertDialog.findViewById(R.id.dialog_progress_round);
        TextView textView = (TextView)alertDialog.findViewById(R.id.dialog_progress_tips);
        if (!TextUtils.isEmpty(message)){
            textView.setText(message);
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        return alertDialog;
    }
    /**
     * Edits a record's title and description in place and saves them with updateRecordFields.
     * Unlike showNoteSaveDialog, it checks no uniqueness, moves no file and does not check the
     * context before building the dialog.
     */
    public static void showEditInfoDialog(final Context context, final TrackInfo trackInfo) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").create();
        alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.dialog_note, null));
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (DisplayHelper.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setContentView(R.layout.dialog_note);
        
        final EditText titleEdit = (EditText) alertDialog.getWindow().findViewById(R.id.titleId);
        final EditText descEdit = (EditText) alertDialog.getWindow().findViewById(R.id.descId);
        
        titleEdit.setText(trackInfo.delAd);
        descEdit.setText(trackInfo.mixFileName);
        
        LinearLayout cancelBtn = alertDialog.getWindow().findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        LinearLayout okBtn = alertDialog.getWindow().findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is stored as it is, without stripping symbols or spaces, and an
                // empty title is accepted.
                trackInfo.delAd = titleEdit.getText().toString();
                trackInfo.mixFileName = descEdit.getText().toString();
                TTSDataManager.getInstance(context).updateRecordFields(trackInfo);
                alertDialog.dismiss();
            }
        });
    }public interface ResultCallback {
        /**
         * Callback that carries one string value.
         */
        void onResult(String value);
    }
}
