/*
 * Lets the user pick a TTS anchor (voice) by category, from saved favourites, or by name search,
 * and saves the choice before closing. loadAnchorTypes fetches the category list; buildLabels then
 * turns it into parallel label arrays with one extra slot for favourites, creates both adapters
 * and loads the first category. loadAnchorsByIndex fills currentAnchors, either at once from the
 * database or through an async call whose stale results are dropped by requestSeq.
 * updateAnchorList shows either currentAnchors or search results. onResume, adapter change events
 * and the label grid's onIndex callback keep the favourites label and the current selection in
 * sync.
 */
package com.galdarex.fishes.ui.tts;

import app.prefs.ToastUtil;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.common.callback.SelectCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AnchorCollectionDao;
import com.galdarex.fishes.bl.bizinterface.model.AnchorCollectionBean;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.EmotionDialog;
import com.galdarex.fishes.ui.adapter.AnchorAdapter;
import com.galdarex.fishes.ui.adapter.LabelAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class AnchorActivity extends BaseActivity implements IndexCallback {

    @BindView(R.id.title_layout)
    LinearLayout mRootLl;
    private TextView statusView;
    @BindView(R.id.m_label_rv)
    RecyclerView mLabelRv;
    @BindView(R.id.m_anchor_lv)
    ListView mAnchorLv;
    @BindView(R.id.input_et)
    EditText mInputEt;

    /**
     * Index into the label arrays for the current category; it may point at the extra favourites
     * slot.
     */
    int selectedIndex = 0;

    // region fields
    private AnchorAdapter anchorAdapter;
    // 持久化过来的暂存状态，onCreate到adapter实例化之间暂存，结束后赋 null
    private Bundle pendingCollection;

    LabelAdapter labelAdapter;

    /**
     * Parallel arrays with one slot per category plus one trailing slot for favourites; a slot's
     * index is the value passed to onIndex and stored in selectedIndex.
     */
    String[] labelNames;
    String[] labelTypes;
    String[] labelTags;
    String[] categoryIds;

    AnchorTypes anchorTypes;
    List<Anchor> anchorList;
    // 当前选中分类下的主播列表（已过滤）
    List<Anchor> currentAnchors = new ArrayList<>();

    /**
     * Refreshed from AnchorCollectionDao in buildLabels and refreshAnchorView; decides whether the
     * trailing slot shows the favourites label or stays blank.
     */
    public boolean hasCollections = false;
    /**
     * True between onResume and onPause; buildLabels checks it so the pending state is still
     * collected when the adapter is created after onResume has already run.
     */
    private boolean resumed;
    private int requestSeq;  // 异步请求序号，用于丢弃过期回调
    /**
     * Kept so it can be unregistered from AnchorManager before a retry and in onDestroy.
     */
    private AnchorManager.ILoadListener loadListener;


    /**
     * Writes only the trailing slot, whose index equals the category count. With 5 categories the
     * arrays have 6 entries, and slot 5 gets the favourites name and type/id "99", or empty
     * strings when there are none. An empty type is what onIndex and refreshAnchorView treat as a
     * hidden label.
     */
    private void addCollectionLabel() {

        if (hasCollections) {
            // 添加收藏标签
            labelNames[anchorTypes.getItems().size()] = getString(R.string.收藏);
            labelTypes[anchorTypes.getItems().size()] = "99";
            categoryIds[anchorTypes.getItems().size()] = "99";
            labelTags[anchorTypes.getItems().size()] = "";
        } else {
            labelNames[anchorTypes.getItems().size()] = "";
            labelTypes[anchorTypes.getItems().size()] = "";
            categoryIds[anchorTypes.getItems().size()] = "";
            labelTags[anchorTypes.getItems().size()] = "";
        }
    }

    /**
     * The dialog's callback ignores its index argument and always selects the anchor at the
     * position the dialog was opened for.
     */
    private void showAnchorDetail(final int position) {
        EmotionDialog dialog = new EmotionDialog(this);
        dialog.setAnchor(anchorAdapter.getAnchors().get(position));
        dialog.setCallback(new SelectCallback() {
            @Override
            public void onSelected(int index) {
                AnchorActivity.this.selectAnchor(position);
            }
        });
        dialog.show();
    }

    /**
     * Does nothing until buildLabels has created both adapters, because the label arrays do not
     * exist before that.
     */
    private void refreshAnchorView() {
        if (anchorAdapter == null || labelAdapter == null) {
            return;
        }
        hasCollections = !AnchorCollectionDao.getInstance().findAll().isEmpty();
        addCollectionLabel();
        // If the user is on favourites and the last one was removed, the view falls back to
        // category 0; if favourites remain, the list is reloaded from the database so removals
        // show.
        if ("99".equals(labelTypes[selectedIndex])) {
            // 当前在收藏页：无收藏时回到第一个分类
            if (!hasCollections) {
                selectedIndex = 0;
            }
            loadAnchorsByIndex(selectedIndex);
            updateAnchorList();
        } else {
            // 收藏标签因故隐藏但当前停在它：回到第一个分类
            if (!hasCollections && labelTypes[selectedIndex].isEmpty()) {
                selectedIndex = 0;
                loadAnchorsByIndex(selectedIndex);
                updateAnchorList();
            }
        }
        // The label grid reads this public field to draw its highlight, so it must be kept in step
        // with selectedIndex.
        labelAdapter.selectedIndex = selectedIndex;
        labelAdapter.notifyDataSetChanged();
        anchorAdapter.notifyDataSetChanged();
    }

    /**
     * Playback is released before the bounds check, so even an out-of-range position stops preview
     * audio.
     */
    private void selectAnchor(final int position) {
        AudioPlayer.release();
        if (position < 0 || position >= anchorAdapter.getAnchors().size()) {
            return;
        }
        Anchor anchor = anchorAdapter.getAnchors().get(position);
        AnchorManager.instance().rememberSelectedAnchor(anchor);
        // Copies the anchor's fields into UserSettings; the speed is always reset to 50 for a
        // newly chosen anchor.
        UserSettings.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
        UserSettings.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
        UserSettings.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
        UserSettings.getInstance().setVoicePersonIcon(anchor.getDetail().getAnchor().getIcon());
        UserSettings.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        UserSettings.getInstance().setVoiceSpeed(50);
        UserSettings.getInstance().setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
        UserSettings.getInstance().setChildPosition(anchorAdapter.getChildPosition(position));
        // Two refresh events with different tags are posted to RxBus before the activity closes.
        RxBus.get().post("refresh", new TagMessage("anchor"));
        RxBus.get().post("refresh", new TagMessage("anchor2"));
        finish();
    }

    /**
     * A non-empty trimmed keyword switches to search mode: the label grid is hidden, results come
     * from AnchorManager's name search across all anchors, and style "99" is used. Clearing the
     * keyword brings back currentAnchors with the selected label's style.
     */
    private void updateAnchorList() {
        if (anchorAdapter == null) {
            return;
        }
        AudioPlayer.release();
        anchorAdapter.resetSelection();
        String keyword = mInputEt.getText().toString().trim();
        mLabelRv.setVisibility(keyword.isEmpty() ? View.VISIBLE : View.GONE);
        anchorAdapter.setStyleType(keyword.isEmpty() ? labelTypes[selectedIndex] : "99");
        List<Anchor> anchors;
        if (keyword.isEmpty()) {
            anchors = currentAnchors;
        } else {
            // 搜索走全量列表（已过滤）
            anchors = filterVisibleAnchors(AnchorManager.instance().searchByName(keyword));
        }
        anchorAdapter.setAnchors(anchors, selectedIndex);
        anchorAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list. Entries whose anchor id starts with "sbc_" are dropped unless
     * RemoteConfig enables that feature, and the others keep their order.
     */
    private List<Anchor> filterVisibleAnchors(List<Anchor> list) {
        List<Anchor> filtered = new ArrayList<>();
        for (Anchor item : list) {
            if (!RemoteConfig.getInstance().isSbcEnable() && item.getDetail().getAnchor().getId().startsWith("sbc_")) {
                continue;
            }
            filtered.add(item);
        }
        return filtered;
    }

    /**
     * The previous listener is removed first, so a retry does not leave two listeners building
     * labels. The status view is disabled while loading and is enabled again only when failure
     * leaves nothing to show, which turns it into a retry button.
     */
    private void loadAnchorTypes() {
        if (loadListener != null) {
            AnchorManager.instance().removeLoadListener(loadListener);
        }
        statusView.setVisibility(View.VISIBLE);
        statusView.setText("正在加载主播…");
        statusView.setEnabled(false);
        loadListener = new AnchorManager.ILoadListener() {
            @Override
            public void onLoadFail() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A failed load may still leave earlier types in AnchorManager; if any exist the
                // labels are built from them instead of showing the error.
                anchorTypes = AnchorManager.instance().getAnchorTypes();
                if (anchorTypes == null || anchorTypes.getItems().isEmpty()) {
                    statusView.setText("主播加载失败，点击重试");
                    statusView.setEnabled(true);
                    return;
                }
                buildLabels();
            }

            @Override
            public void onLoadFinish() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                anchorTypes = AnchorManager.instance().getAnchorTypes();
                if (anchorTypes == null || anchorTypes.getItems().isEmpty()) {
                    // A successful load with no categories is handled the same way as a failure.
                    onLoadFail();
                    return;
                }
                buildLabels();
            }
        };
        AnchorManager.instance().loadData(loadListener);
    }

    /**
     * Each call takes a new sequence number, so a callback that comes back after a later call is
     * ignored. For example, tapping category 1 (seq 3) and then category 2 (seq 4) drops category
     * 1's result, because 3 is not 4. The list is cleared and redrawn at once so old anchors do
     * not stay visible while loading.
     */
    private void loadAnchorsByIndex(int index) {
        final int seq = ++requestSeq;
        AudioPlayer.release();
        if (anchorAdapter != null) {
            anchorAdapter.resetSelection();
        }
        currentAnchors = new ArrayList<>();
        updateAnchorList();
        // The favourites slot is read from the local database synchronously, with no network
        // request and no loading status.
        if ("99".equals(categoryIds[index])) {
            currentAnchors = filterVisibleAnchors(AnchorManager.instance().getAnchorCollectionsFromDbList());
            statusView.setVisibility(View.GONE);
            updateAnchorList();
            return;
        }
        statusView.setVisibility(View.VISIBLE);
        statusView.setText("正在加载主播…");
        statusView.setEnabled(false);
        AnchorManager.instance().loadAnchorsByCategory(categoryIds[index], new AnchorManager.AnchorListListener() {
            @Override
            public void onSuccess(List<Anchor> list) {
                if (isFinishing() || isDestroyed() || seq != requestSeq) {
                    return;
                }
                currentAnchors = filterVisibleAnchors(list);
                statusView.setVisibility(View.GONE);
                updateAnchorList();
            }

            @Override
            public void onFailed(String msg) {
                if (isFinishing() || isDestroyed() || seq != requestSeq) {
                    return;
                }
                statusView.setText("主播加载失败，点击重试");
                statusView.setEnabled(true);
            }
        });
    }

    /**
     * Resets the selection to the first category and rebuilds every array at category count plus
     * one. It also replaces both adapters, so it runs again in full after each successful (re)load
     * of the types.
     */
    private void buildLabels() {
        if (anchorTypes == null || anchorTypes.getItems() == null || anchorTypes.getItems().isEmpty()) {
            return;
        }
        selectedIndex = 0;
        List<AnchorCollectionBean> collectionBeanList = AnchorCollectionDao.getInstance().findAll();
        if (collectionBeanList != null && collectionBeanList.size() > 0) {
            hasCollections = true;
        } else {
            hasCollections = false;
        }
        labelNames = new String[anchorTypes.getItems().size() + 1];
        labelTypes = new String[anchorTypes.getItems().size() + 1];
        categoryIds = new String[anchorTypes.getItems().size() + 1];
        labelTags = new String[anchorTypes.getItems().size() + 1];
        for (int i = 0; i < anchorTypes.getItems().size(); i++) {
            labelNames[i] = anchorTypes.getItems().get(i).getName();
            labelTags[i] = anchorTypes.getItems().get(i).getTag();
            labelTypes[i] = anchorTypes.getItems().get(i).getType();
            categoryIds[i] = anchorTypes.getItems().get(i).getId();
        }
        addCollectionLabel();
        labelAdapter = new LabelAdapter(this);
        labelAdapter.setLabels(labelNames);
        // The label adapter receives the tag array as its label types, not labelTypes.
        labelAdapter.setLabelTypes(labelTags);
        labelAdapter.setItemClickListener(this);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mLabelRv.setLayoutManager(manager);
        mLabelRv.setAdapter(labelAdapter);

        // 持久化过来的暂存或旧 adapter 的暂存，塞给新 adapter
        if (anchorAdapter != null) {
            pendingCollection = anchorAdapter.getPendingBundle();
        }
        anchorAdapter = new AnchorAdapter(this);
        anchorAdapter.restoreState(pendingCollection);
        pendingCollection = null;  // 合并只做一次
        // currentAnchors is still empty or from an earlier load here; loadAnchorsByIndex at the
        // end fills it for index 0.
        anchorAdapter.setAnchors(currentAnchors, 0);
        anchorAdapter.setStyleType(labelTypes[0]);
        anchorAdapter.setChangeListener(() -> onRefreshRequested());
        anchorAdapter.setPlayCallback(new DownloadListener() {
            private void refreshAdapter() {
                anchorAdapter.resetSelection();
                anchorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int position) {
                selectAnchor(position);
            }

            @Override
            public void onComplete(String url, boolean autoPlay) {
                // With autoPlay the preview plays as soon as it is prepared, and when it ends the
                // player is released and the row highlight is cleared. Without autoPlay any
                // current playback is stopped.
                if (autoPlay) {
                    AudioPlayer.playAsync(url, new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    }, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AudioPlayer.release();
                            AnchorActivity.this.anchorAdapter.setSelectedPosition(-1);
                            AnchorActivity.this.anchorAdapter.notifyDataSetChanged();
                        }
                    }, () -> refreshAdapter());
                } else {
                    AudioPlayer.release();
                }
            }
        });
        mAnchorLv.setAdapter(anchorAdapter);
        // onResume returns early while the adapter is null, so this repeats its work when the
        // types finish loading after the activity is already resumed.
        if (resumed) {
            anchorAdapter.collectPending();
            refreshAnchorView();
        }

        loadAnchorsByIndex(selectedIndex);
    }

    private void onRefreshRequested() {
        refreshAnchorView();
    }

    /**
     * Before the labels exist, a tap retries loading the category types; after that it retries
     * only the current category.
     */
    private void onStatusClicked(View v) {
        if (anchorAdapter == null || categoryIds == null) {
            loadAnchorTypes();
            return;
        }
        loadAnchorsByIndex(selectedIndex);
    }

    @Override
    public void onIndex(int position) {
        if (anchorAdapter == null
                || position < 0
                || position >= labelTypes.length
                || labelTypes[position].isEmpty()) {
            return;
        }
        if (selectedIndex != position) {
            selectedIndex = position;
            // loadAnchorsByIndex clears currentAnchors and may start an async load, so the
            // setAnchors call below gets either an empty list or, for favourites, the list already
            // read from the database.
            loadAnchorsByIndex(selectedIndex);
            AudioPlayer.release();
            anchorAdapter.setSelectedPosition(-1); // 重置选中状态
            anchorAdapter.setAnchors(currentAnchors, selectedIndex);
            anchorAdapter.setStyleType(labelTypes[selectedIndex]);
            anchorAdapter.notifyDataSetChanged();
        }
        selectedIndex = position;
        labelAdapter.selectedIndex = selectedIndex;
        labelAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.m_back_iv)
    public void onViewClicked() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initView() {
        setStatusBarDarkView(mRootLl);
        statusView = findViewById(R.id.anchor_catalog_status);
        findViewById(R.id.m_vip_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are ignored, so the charge screen does
                // not open twice.
                if (!CommonUtils.isDoubleClick(800)) {
                    CommonUtils.openChargeActivity(AnchorActivity.this, 0);
                }
            }
        });
        statusView.setOnClickListener(v -> onStatusClicked(v));
        loadAnchorTypes();
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAnchorList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anchor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the saved pending state is in place before any setup the
        // base class runs. The key matches the one written in onSaveInstanceState.
        pendingCollection = savedInstanceState == null
                ? null : savedInstanceState.getBundle("pending_collection");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Callbacks still in flight hold an older sequence number, so after this increment they no
        // longer match and return without touching the views.
        requestSeq++;                                         // 作废在途的异步回调
        if (loadListener != null) {
            AnchorManager.instance().removeLoadListener(loadListener);
        }
        AudioPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CommonUtils.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            CommonUtils.initAppData(this);
        } else {
            ToastUtil.showToast(this, getString(R.string.本功能需要SD卡写入读取权限));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (anchorAdapter == null) return;
        anchorAdapter.collectPending();
        refreshAnchorView();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the activity is recreated again before the types finish loading, the state restored
        // in onCreate is passed on unchanged.
        outState.putBundle("pending_collection",
                // adapter 尚未创建时沿用 onCreate 读到的暂存
                anchorAdapter == null ? pendingCollection : anchorAdapter.getPendingBundle());
    }

}
