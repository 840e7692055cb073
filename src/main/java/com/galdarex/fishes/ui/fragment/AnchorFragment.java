/*
 * Shows voice anchors in a grid grouped by category tabs, loading the catalog through
 * AnchorManager and rebuilding the tabs and grid once it arrives. loadAnchors registers a load
 * listener whose callbacks call setupTypes. setupTypes fills the parallel names/tags/types arrays,
 * builds the tab RecyclerView and the anchor GridView, and wires the adapter callbacks. A tab tap
 * reaches onIndex, which refilters shownAnchors for that type, and a chosen anchor ends in
 * selectAnchor, which stores it in UserSettings and posts refresh messages on RxBus. The last slot
 * of each array is kept for a collections tab that is filled or blanked as saved collections
 * change.
 */
package com.galdarex.fishes.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.AnchorCollectionDao;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.common.callback.SelectCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorCollectionBean;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.dialog.EmotionDialog;
import com.galdarex.fishes.ui.adapter.LabelAdapter;
import com.galdarex.fishes.ui.adapter.AnchorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IndexCallback so the label adapter can report tab taps to onIndex.
 */
public class AnchorFragment extends Fragment implements IndexCallback {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_label_rv)
    RecyclerView mLabelRv;
    @BindView(R.id.m_anchor_lv)
    GridView mAnchorLv;
    /**
     * Catalog taken from AnchorManager; it stays null until a load callback runs.
     */
    AnchorTypes anchorTypes;
    /**
     * names, tags and types are parallel arrays with one slot per category plus a final slot for
     * the collections tab, so index i in each describes the same tab.
     */
    String[] names;
    String[] tags;
    String[] types;
    LabelAdapter labelAdapter;
    private AnchorAdapter anchorAdapter;
    /**
     * Tab currently shown; onIndex compares against it to skip refiltering when the same tab is
     * tapped again.
     */
    int selectedIndex = 0;

    List<Anchor> anchors;

    /**
     * Anchors of the current tab after the sbc_ filter; the adapter positions and the emotion
     * dialog index into this list.
     */
    List<Anchor> shownAnchors = new ArrayList<>();

    /**
     * Shows the loading or failure text, and acts as the retry button only while enabled after a
     * failure.
     */
    private TextView catalogStatusTv;
    /**
     * Set in onCreateView and cleared in onDestroyView, so load callbacks arriving after the view
     * is gone do nothing.
     */
    private boolean viewAlive;
    /**
     * Kept so the previous listener can be removed before a reload and when the view is destroyed.
     */
    private AnchorManager.ILoadListener loadListener;

    /**
     * Only reachable after a failure, because loadAnchors disables the view for the length of each
     * load and a disabled view does not fire clicks.
     */
    private void onStatusClick(View v) {
        loadAnchors();
    }

    /**
     * Stops any preview; for an index inside the adapter's list it records the anchor in
     * AnchorManager, copies its id, name, icon, flags and language into UserSettings, resets the
     * speed to 50 and posts three refresh messages. An out-of-range index only releases audio.
     */
    private void selectAnchor(int index){
        AudioPlayer.release();
        if (index >= 0 && index < anchorAdapter.getAnchors().size()) {
            Anchor item = anchorAdapter.getAnchors().get(index);
            AnchorManager.instance().rememberSelectedAnchor(item);
            UserSettings.getInstance().setIsSVipVoicePerson(item.getDetail().getAnchor().getIssvip());
            UserSettings.getInstance().setVoicePersonId(item.getDetail().getAnchor().getId());
            UserSettings.getInstance().setVoicePersonName(item.getDetail().getAnchor().getName());
            UserSettings.getInstance().setVoicePersonIcon(item.getDetail().getAnchor().getIcon());
            UserSettings.getInstance().setIsSrt(item.getDetail().getAnchor().getIssrt());

            UserSettings.getInstance().setChildPosition(anchorAdapter.getChildPosition(index));
            UserSettings.getInstance().setVoiceSpeed(50);
            UserSettings.getInstance().setVoiceLanguage(item.getDetail().getAnchor().getLg());
            RxBus.get().post("refresh", new TagMessage("anchor"));
            RxBus.get().post("refresh", new TagMessage("anchor2"));

            TagMessage tagMessage2 = new TagMessage("home_index");
            tagMessage2.total = 0;
            RxBus.get().post("refresh", tagMessage2);
        }
    }

    /**
     * True when AnchorCollectionDao holds at least one saved collection; decides whether the last
     * tab slot is filled.
     */
    public boolean hasFavorites = false;

    private void initView() {
        CommonUtils.setStatusBarPadding(getActivity(), mRootLl);
        loadAnchors();
    }

    /**
     * Rebuilds shownAnchors for a type: "99" reads saved collections from the database list, and
     * any other value asks AnchorManager for that type. Ids starting with sbc_ are dropped unless
     * remote config enables them; with the flag off, ids a1, sbc_b, c2 give a list of a1 and c2.
     */
    private void filterAnchorsByType(String type) {
        AudioPlayer.release();
        // Pending adapter state is collected before the list changes; on the first setup the
        // adapter does not exist yet.
        if (anchorAdapter != null) {
            anchorAdapter.collectPending();
        }
        List<Anchor> rawAnchors;
        if ("99".equals(type)) {
            rawAnchors = AnchorManager.instance().getAnchorCollectionsFromDbList();
        } else {
            rawAnchors = AnchorManager.instance().getShowAnchorsByType(type);
        }
        // A fresh list is assigned, so callers must hand it to the adapter again with setAnchors.
        shownAnchors = new ArrayList<>();
        for (Anchor anchor : rawAnchors) {
            if (!RemoteConfig.getInstance().isSbcEnable() && anchor.getDetail().getAnchor().getId().startsWith("sbc_")) {
                continue;
            }
            shownAnchors.add(anchor);
        }
    }

    /**
     * Writes the reserved last slot at index items.size(): the collections label with type "99"
     * when hasFavorites, otherwise empty strings, which onIndex treats as an untappable tab. With
     * 5 categories this is index 5 of arrays of length 6.
     */
    private void updateFavoriteTab() {
        if (hasFavorites) {
            names[anchorTypes.getItems().size()] = "收藏";
            types[anchorTypes.getItems().size()] = "99";
            tags[anchorTypes.getItems().size()] = "";
        } else {
            names[anchorTypes.getItems().size()] = "";
            types[anchorTypes.getItems().size()] = "";
            tags[anchorTypes.getItems().size()] = "";
        }
    }

    /**
     * Builds the tabs and grid from anchorTypes and returns unchanged when the catalog is null or
     * empty. Each call resets to the first tab and creates new adapters, so a retry or a later
     * load replaces the old ones.
     */
    private void setupTypes() {
        if (anchorTypes == null || anchorTypes.getItems() == null || anchorTypes.getItems().isEmpty()) {
            return;
        }
        selectedIndex = 0;

        List<AnchorCollectionBean> anchorCollections = AnchorCollectionDao.getInstance().findAll();
        if (anchorCollections != null && anchorCollections.size() > 0) {
            hasFavorites = true;
        } else {
            hasFavorites = false;
        }

        // One extra element per array holds the collections tab.
        names = new String[anchorTypes.getItems().size() + 1];
        types = new String[anchorTypes.getItems().size() + 1];
        tags = new String[anchorTypes.getItems().size() + 1];
        for (int i = 0; i < anchorTypes.getItems().size(); i++) {
            names[i] = anchorTypes.getItems().get(i).getName();
            tags[i] = anchorTypes.getItems().get(i).getTag();
            types[i] = anchorTypes.getItems().get(i).getType();
        }

        updateFavoriteTab();

        labelAdapter = new LabelAdapter(getActivity());
        labelAdapter.setLabels(names);
        labelAdapter.setLabelTypes(tags);
        labelAdapter.setItemClickListener(this);
        // Tabs are laid out four per row.
        GridLayoutManager labelManager = new GridLayoutManager(getActivity(), 4);
        mLabelRv.setLayoutManager(labelManager);
        mLabelRv.setAdapter(labelAdapter);

        // The grid starts on the first category.
        filterAnchorsByType(types[0]);
        anchorAdapter = new AnchorAdapter(getActivity());
        anchorAdapter.setAnchors(shownAnchors, 0);
        anchorAdapter.setStyleType(types[0]);// 设置类型
        // Keeps the collections tab in step with the database after the adapter reports a change.
        // If the label count equals types.length, the tab is blanked once no collections remain,
        // and if the grid was showing type "99" it falls back to the first category with nothing
        // selected. Otherwise the tab is filled again once a collection exists.
        anchorAdapter.setChangeListener(new DoneCallback() {
            @Override
            public void onDone() {
                if (labelAdapter.getItemCount() == types.length) {
                    if (AnchorCollectionDao.getInstance().findAll().size() == 0) {
                        hasFavorites = false;
                        updateFavoriteTab();
                        if (anchorAdapter.getStyleType().equals("99") && AnchorCollectionDao.getInstance().findAll().size() == 0) {
                            filterAnchorsByType(types[0]);
                            AudioPlayer.release();
                            anchorAdapter.setSelectedPosition(-1);
                            anchorAdapter.setAnchors(shownAnchors,0);
                            anchorAdapter.setStyleType(types[0]);
                            anchorAdapter.notifyDataSetChanged();
                            labelAdapter.selectedIndex = 0;
                        }
                        labelAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (AnchorCollectionDao.getInstance().findAll().size() > 0) {
                        hasFavorites = true;
                        updateFavoriteTab();
                        labelAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // onProgress handles a tap on an anchor; onComplete plays its downloaded sample.
        anchorAdapter.setPlayCallback(new DownloadListener() {
            @Override
            public void onProgress(int index) {
                // Type "9" opens an EmotionDialog first and selects the anchor only when the
                // dialog reports a choice; other types clear any stored emotion and degree before
                // selecting.
                if (anchorAdapter.getStyleType().equals("9")){
                    EmotionDialog dialog = new EmotionDialog(getActivity());
                    dialog.setAnchor(shownAnchors.get(index));
                    dialog.setCallback(new SelectCallback() {
                        @Override
                        public void onSelected(int index2) {
                            // index2 is not used; the tapped grid index decides which anchor is
                            // selected.
                            selectAnchor(index);
                        }
                    });
                    dialog.show();
                }else{
                    UserSettings.getInstance().setIsVoiceEmotion(false);
                    UserSettings.getInstance().setVoiceEmotion("");
                    UserSettings.getInstance().setVoiceDegree("");
                    selectAnchor(index);
                }

            }

            @Override
            public void onComplete(String url, boolean success) {
                if (success) {
                    AudioPlayer.playAsync(url, new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    }, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            AudioPlayer.release();
                            anchorAdapter.setSelectedPosition(-1);
                            anchorAdapter.notifyDataSetChanged();
                        }
                    }, () -> refreshAdapter());
                } else {
                    AudioPlayer.release();
                }
            }

            // Passed as the third playAsync callback; collects pending adapter state and redraws
            // the grid.
            private void refreshAdapter() {
                anchorAdapter.collectPending();
                anchorAdapter.notifyDataSetChanged();
            }
        });
        mAnchorLv.setAdapter(anchorAdapter);

    }

    /**
     * Starts an asynchronous catalog load, removing any earlier listener first so only the latest
     * load updates the view, and shows a disabled loading message meanwhile.
     */
    private void loadAnchors() {
        if (loadListener != null) {
            AnchorManager.instance().removeLoadListener(loadListener);
        }
        catalogStatusTv.setVisibility(View.VISIBLE);
        catalogStatusTv.setText("正在加载主播…");
        catalogStatusTv.setEnabled(false);
        loadListener = new AnchorManager.ILoadListener() {
            @Override
            public void onLoadFail() {
                // Both callbacks return early once the view is gone or the fragment is detached,
                // since they touch the bound views.
                if (!viewAlive || !isAdded()) {
                    return;
                }
                // A failed load may still leave a catalog in AnchorManager; if so the tabs are
                // built from it, while the status stays visible as a retry button.
                anchorTypes = AnchorManager.instance().getAnchorTypes();
                if (anchorTypes != null && !anchorTypes.getItems().isEmpty()) {
                    setupTypes();
                }
                catalogStatusTv.setText("主播加载失败，点击重试");
                catalogStatusTv.setEnabled(true);
            }

            @Override
            public void onLoadFinish() {
                if (!viewAlive || !isAdded()) {
                    return;
                }
                anchorTypes = AnchorManager.instance().getAnchorTypes();
                // An empty catalog counts as a failure and reuses onLoadFail's retry message.
                if (anchorTypes == null || anchorTypes.getItems().isEmpty()) {
                    onLoadFail();
                    return;
                }
                setupTypes();
                catalogStatusTv.setVisibility(View.GONE);
            }
        };
        AnchorManager.instance().loadData(loadListener);
    }

    /**
     * Ignores taps before setupTypes has built the adapter, indexes outside the arrays and the
     * blank collections slot. Only a different tab refilters and resets the grid, but every
     * accepted tap re-highlights the tab.
     */
    @Override
    public void onIndex(int index) {
        if (anchorAdapter == null || index < 0 || index >= types.length || types[index].isEmpty()) {
            return;
        }
        if (selectedIndex != index) {
            filterAnchorsByType(types[index]);
            AudioPlayer.release();
            anchorAdapter.setSelectedPosition(-1);
            anchorAdapter.setAnchors(shownAnchors, index);// 设置索引
            anchorAdapter.setStyleType(types[index]);// 设置类型
            anchorAdapter.notifyDataSetChanged();
        }
        selectedIndex = index;
        labelAdapter.selectedIndex = index;
        labelAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status view is looked up before initView because loadAnchors writes to it straight
        // away.
        View view = inflater.inflate(R.layout.fragment_anchor, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        viewAlive = true;
        catalogStatusTv = view.findViewById(R.id.anchor_catalog_status);
        catalogStatusTv.setOnClickListener(this::onStatusClick);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared and the listener detached so a load finishing later cannot touch the
        // destroyed views.
        viewAlive = false;
        if (loadListener != null) {
            AnchorManager.instance().removeLoadListener(loadListener);
        }
        AudioPlayer.release();
        super.onDestroyView();
    }

    @OnClick(R.id.m_vip_iv)
    public void onViewClicked() {
        // isDoubleClick(800) filters rapid repeated taps before the charge screen opens.
        if (CommonUtils.isDoubleClick(800)) {
            return;
        }
        CommonUtils.openChargeActivity(getActivity(), 0);
    }
}
