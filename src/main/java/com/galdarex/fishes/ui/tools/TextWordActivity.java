/*
 * Scans external storage on a background thread for non-empty .txt, .doc and .docx files, lists
 * them, and lets the user narrow the list by a substring typed into the input field. When the scan
 * has filled allFiles, the handler receives message 1000 on the UI thread, hides the loading
 * dialog and shows the full list. Tapping a row stores its index in the adapter's
 * selectedPosition. The next button resolves that index against the full list or the filtered
 * list, depending on whether filter text is present. With source key "tools" the chosen file's
 * text is read, cached and announced before the home screen opens; otherwise the file info is
 * posted as an "update_audio" event.
 */
package com.galdarex.fishes.ui.tools;

import lib.log.core.Logger;

import app.prefs.CacheStore;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.ui.adapter.TextWordAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.DocumentTextReader;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.CommonUtils;



import java.io.File;
import java.util.ArrayList;
import java.util.List;

import text.util.chars.StringUtil;

public class TextWordActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_txt_lv)
    ListView mTxtLv;
    @BindView(R.id.m_next_tv)
    TextView mNextTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;

    LoadingDialog loadingDialog;
    TextWordAdapter adapter;

    /**
     * Only scanFiles appends to allFiles, and filterFiles rebuilds filteredFiles from it on each
     * pass.
     */
    private List<Mp3Info> allFiles = new ArrayList<>();
    private List<Mp3Info> filteredFiles = new ArrayList<>();
    /**
     * Read from the "KEY" intent extra in initView. "tools" selects the read-and-open-home path in
     * onClick, and any other value, including null, selects the event path.
     */
    private String sourceKey = null;

    /**
     * Created without an explicit looper during activity construction, so messages are handled on
     * the main thread, where touching the dialog and adapter is allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1000) {
                loadingDialog.hideDialog();
                adapter.setFiles(allFiles);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_txt_word;
    }

    @Override
    protected void initView() {
        mTitleTv.setText("导入文本");
        CommonUtils.setStatusBarPadding(this, mRootLl);
        sourceKey = getIntent().getStringExtra("KEY");

        // The dialog is built only once and reused if initView runs again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "扫描中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Shown before the scan thread starts and hidden only when message 1000 arrives, so it
        // stays up for the whole scan.
        loadingDialog.showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Scanning starts at the root of external storage and scanFiles recurses into
                // every subdirectory from here.
                File rootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                scanFiles(rootFile);
                handler.sendEmptyMessage(1000);
            }
        }).start();

        // initView runs on the main thread, so message 1000 is handled only after it returns and
        // the adapter is already assigned by then.
        adapter = new TextWordAdapter(this);
        mTxtLv.setAdapter(adapter);

        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every change, so the list tracks the text as it is typed.
                filterFiles();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showErrorDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("出错了");
        dialog.setMessageText("请先选择文件，然后才可以进入下一步！");
        dialog.setPositive("知道了", 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Empty text, as judged by StringUtil.isEmptyText, shows allFiles directly. Otherwise only
     * names containing the text are kept, case-sensitively: "note" matches "notes.txt" but not
     * "Notes.txt".
     */
    private void filterFiles() {
        filteredFiles.clear();
        String filterText = mInputEt.getText().toString();
        if (StringUtil.isEmptyText(filterText)) {
            adapter.setFiles(allFiles);
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < allFiles.size(); i++) {
                if (allFiles.get(i).getFileName().contains(filterText)) {
                    filteredFiles.add(allFiles.get(i));
                }
            }
            adapter.setFiles(filteredFiles);
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Depth-first walk. listFiles returns null for an unreadable path, and the loop's
     * NullPointerException is caught below. Because each recursive call catches its own failures,
     * a bad subdirectory is skipped and its parent keeps scanning.
     */
    private void scanFiles(File dirFile) {
        File[] files = dirFile.listFiles();  //获取文件夹的目录
        try {
            for (File f : files) {
                if (!f.isDirectory()) {
                    // The suffix match is case-sensitive, so "a.TXT" is not listed.
                    if (f.getName().endsWith(".txt") || f.getName().endsWith("." + "doc") || f.getName().endsWith("." + "docx")) {
                        long b = f.length(); // b为文件长度
                        // Zero-length files are left out of the list.
                        if (b != 0) {
                            String fsize;
                            // The size label truncates by integer division: 1024 bytes gives
                            // "1024B", 1536 gives "1KB", and 3,500,000 gives "3MB".
                            if (b <= 1024) {
                                fsize = b + "B";
                            } else if (b > 1024 && b <= 1024 * 1024) {
                                fsize = b / 1024 + "KB";
                            } else {
                                fsize = b / (1024 * 1024) + "MB";
                            }

                            Mp3Info fileInfo = new Mp3Info();
                            fileInfo.setFileName(f.getName());
                            fileInfo.setUrl(f.getAbsolutePath());
                            fileInfo.setFileSize(fsize);
                            allFiles.add(fileInfo);
                        }
                    }
                } else if (f.isDirectory()) {
                    scanFiles(f);//递归查询文件
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only records the index; onClick decides which list it refers to.
     */
    @OnItemClick(R.id.m_txt_lv)
    public void OnItemsClick(int position) {
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.m_back_iv, R.id.m_next_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_next_tv:
                int position = adapter.selectedPosition;
                // A value of -1 is treated as no selection.
                if (position == -1) {
                    showErrorDialog();
                    return;
                }
                Mp3Info mp3Info = allFiles.get(position);

                Mp3Info showInfo;
                // When filter text is present, the index points into filteredFiles, so it is
                // checked against that list's size before use.
                if (StringUtil.isEmptyText(mInputEt.getText().toString())) {
                    showInfo = allFiles.get(position);
                } else {
                    if (filteredFiles == null || position >= filteredFiles.size()) {
                        showErrorDialog();
                        return;
                    }
                    showInfo = filteredFiles.get(position);
                }

                // The reader is chosen by path suffix. Anything that is not .txt or .doc is read
                // as .docx, which matches the three suffixes the scan accepts.
                if ("tools".equals(sourceKey)) {
                    String content = "";
                    if (showInfo.getUrl().endsWith(".txt")) {
                        content = FileUtil.readFileContent(showInfo.getUrl());
                    } else if (showInfo.getUrl().endsWith(".doc")) {
                        content = DocumentTextReader.readDoc(showInfo.getUrl());
                    } else {
                        content = DocumentTextReader.readDocx(showInfo.getUrl());
                    }
                    TagMessage needrefresh = new TagMessage("home_index");
                    needrefresh.total = 0;
                    RxBus.get().post("refresh", needrefresh);

                    Intent intent = new Intent(this, HomeActivity.class);
                    // The content is cached under "cache" before the "txtInput" event is posted
                    // and before the home screen is started.
                    CacheStore.put(this, "cache", content);
                    Logger.debug("search = " + content);
                    RxBus.get().post("refresh", new TagMessage("txtInput"));

                    startActivity(intent);
                } else {
                    TagMessage refreshEvent = new TagMessage("update_audio");
                    refreshEvent.setMp3Info(showInfo);
                    // The url field carries the marker "txt", while the file path stays in the
                    // attached Mp3Info.
                    refreshEvent.setUrl("txt");
                    RxBus.get().post("refresh", refreshEvent);
                }

                // Both branches close this screen after dispatching.
                finish();
                break;
        }
    }
}
