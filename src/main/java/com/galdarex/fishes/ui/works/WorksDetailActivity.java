/*
 * Shows one work collection passed in the starting intent, with its cover, title, date,
 * description, review status and category above a list of its single tracks. initView registers
 * with RxBus, reads the intent extra, fills the header and installs a per-row menu on the list
 * adapter. That menu and the header buttons lead to playback, to the home screen with a track's
 * settings loaded, or to the review status page. Actions that must wait for the bind-phone dialog
 * go through a Handler keyed by the MSG_ constants. Row positions from the adapter, the menu and
 * the handler all index into workItems.
 */
package com.galdarex.fishes.ui.works;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.GradientView;
import com.my.widget.ListViewForScrollView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.dialog.BindPhoneDialog;
import com.galdarex.fishes.dialog.MenuPopupWindow;
import com.galdarex.fishes.dialog.MoreMenuPopup;
import com.galdarex.fishes.ui.adapter.WorkListAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.play.PlayActivity2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorksDetailActivity extends BaseActivity {
    /**
     * Message codes for the handler below; only their distinctness matters.
     */
    private static final int MSG_UPDATE_LIST = 1000;
    private static final int MSG_RELOAD_WORKS = 2000;
    private static final int MSG_OPEN_ITEM = 3000;

    @BindView(R.id.m_title_tv) TextView mTitleTv;
    @BindView(R.id.m_right_iv) ImageView mRightIv;
    @BindView(R.id.m_share_iv) ImageView mShareIv;
    @BindView(R.id.m_pic_iv) ImageView mPicIv;
    @BindView(R.id.m_name_tv) TextView mNameTv;
    @BindView(R.id.m_time_tv) TextView mTimeTv;
    @BindView(R.id.m_desc_tv) TextView mDescTv;
    @BindView(R.id.m_work_num_tv) TextView mWorkNumTv;
    @BindView(R.id.m_work_lv) ListViewForScrollView mWorkLv;
    @BindView(R.id.m_root_ll) LinearLayout mRootRl;
    @BindView(R.id.m_empty_ll) LinearLayout mEmptyLl;
    @BindView(R.id.m_status_tv) TextView mStatusTv;
    @BindView(R.id.m_cate_tv) GradientView mCateTv;
    @BindView(R.id.m_desc2_tv) TextView mDesc2Tv;

    WorkListAdapter adapter;
    AlertDialog alertDialog;

    CloudDetails workDetails;
    TrackInfo workItem;
    List<CloudDetails> worksList = new ArrayList<>();
    List<TrackInfo> workItems = new ArrayList<>();

    HashMap<Integer, Boolean> selectionMap = new HashMap<>();
    int clickPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_works_detail;
    }

    /**
     * When the session has a phone number, the action runs right away: "works" reloads the
     * collection, and anything else opens the track at position. Otherwise the bind-phone dialog
     * is shown first, and when it reports done the same action is posted to the handler, so it
     * runs on a later main-thread pass.
     */
    private void checkLoginAndOpen(final String source, final int position) {
        if (StringUtil.isEmptyText(AccountSession.getInstance().telephone)) {
            BindPhoneDialog dialog = new BindPhoneDialog(this);
            dialog.setCallback(new DoneCallback() {
                @Override
                public void onDone() {
                    if (source.equals("works")) {
                        handler.sendEmptyMessage(MSG_RELOAD_WORKS);
                    } else {
                        clickPosition = 0;
                        // The position travels in arg1 so MSG_OPEN_ITEM can look the track up when
                        // the message is handled.
                        Message msg = new Message();
                        msg.what = MSG_OPEN_ITEM;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                }
            });
            dialog.show();
        } else {
            if (source.equals("works")) {
                refreshWorks();
            } else {
                openWorkItem(workItems.get(position));
            }
        }
    }

    /**
     * Prepares the home screen for the chosen track. Its text, fetched by loopCount, is cached
     * under "cache". The voice settings come from the anchor whose name equals rawPcmFileName, and
     * the background music name comes from singer.
     */
    private void openInHome(int position) {
        Intent intent = new Intent();
        intent.setClass(WorksDetailActivity.this, HomeActivity.class);
        intent.putExtra("index", 0);
        CacheStore.put(this, "cache",
                TTSDataManager.getInstance(this).getTextById(workItems.get(position).loopCount));
        Anchor anchor =
                AnchorManager.instance().getAnchorByName(workItems.get(position).rawPcmFileName);
        // If no anchor matches, the voice settings saved earlier stay unchanged.
        if (anchor != null) {
            UserSettings.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
            UserSettings.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
            UserSettings.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        }
        UserSettings.getInstance().setBackgroundMusicName(workItems.get(position).singer);
        // Both "refresh" events are posted before HomeActivity starts, so current subscribers
        // update first; the second carries the TrackInfo itself as its callback payload.
        RxBus.get().post("refresh", new TagMessage("txtInput"));

        TagMessage reset = new TagMessage("reset_ttsdata");
        reset.setCallback(workItems.get(position));
        RxBus.get().post("refresh", reset);
        startActivity(intent);

    }

    private void bindDetails() {
        ImageLoader.with(this).placeholder(R.mipmap.default_face).setModel(workDetails.iconurl).intoView(mPicIv);
        mNameTv.setText(workDetails.title);
        // time must have at least ten characters, since only its first ten are shown.
        mTimeTv.setText(workDetails.time.substring(0, 10));
        // Texts longer than ten characters go in mDescTv and shorter ones in mDesc2Tv, with the
        // other view hidden. For example, a 12-character text uses mDescTv, while one of exactly
        // 10 uses mDesc2Tv.
        if (workDetails.descinfo.length() > 10) {
            mDescTv.setVisibility(View.VISIBLE);
            mDesc2Tv.setVisibility(View.GONE);
            mDescTv.setText("简介:" + workDetails.descinfo);
        } else {
            mDesc2Tv.setVisibility(View.VISIBLE);
            mDescTv.setVisibility(View.GONE);
            mDesc2Tv.setText("简介:" + workDetails.descinfo);
        }
        // A null status hides the label; a value other than "0", "1" or "2" leaves it visible with
        // whatever text it already had.
        if (workDetails.checkstatus == null) {
            mStatusTv.setVisibility(View.GONE);
        } else {
            mStatusTv.setVisibility(View.VISIBLE);
            if (workDetails.checkstatus.equals("0")) {
                mStatusTv.setText("审核中");
            } else if (workDetails.checkstatus.equals("1")) {
                mStatusTv.setText("已审核");
            } else if (workDetails.checkstatus.equals("2")) {
                mStatusTv.setText("审核未通过");
            } else if (workDetails.checkstatus.equals("2")) {
                mStatusTv.setText("撤销审核");
            }
        }
        // The category chip is shown only when typename is non-empty by StringUtil's test.
        if (StringUtil.isEmptyText(workDetails.typename)) {
            mCateTv.setVisibility(View.GONE);
        } else {
            mCateTv.setVisibility(View.VISIBLE);
            mCateTv.setText(workDetails.typename);
        }
    }

    @Override
    protected void initView() {
        // Registration lets onRefresh receive "refresh" events.
        RxBus.get().register(this);
        mTitleTv.setText("作品集详情");
        mRightIv.setImageResource(R.mipmap.icon_works_set);
        mShareIv.setImageResource(R.mipmap.icon_share_black);
        CommonUtils.setStatusBarPadding(this, mRootRl);
        // The "works" extra must be present as a CloudDetails, because bindDetails and the label
        // below read it directly.
        workDetails = (CloudDetails) getIntent().getSerializableExtra("works");
        bindDetails();
        // This first count comes from worknum; MSG_UPDATE_LIST later replaces it with the size of
        // workItems.
        mWorkNumTv.setText("单集作品(" + workDetails.worknum + ")");
        adapter = new WorkListAdapter(this);
        adapter.setOnSetClickListener(new WorkListAdapter.OnSetClickListener() {
            @Override
            public void onSetClick(final int position, View v) {
                final MenuPopupWindow menuWindow = new MenuPopupWindow(WorksDetailActivity.this);
                menuWindow.setMenuListener(new IndexCallback() {
                    @Override
                    public void onIndex(int index) {
                        // The popup is dismissed first, whichever item was chosen.
                        menuWindow.dismiss();
                        switch (index) {
                            case 0:
                                // Item 0 proceeds only when ischeck is "1" and checkstatus is "1".
                                // If ischeck is "1" with any other status, a not-yet-approved
                                // toast is shown. Any other ischeck shows a not-yet-reviewed
                                // toast.
                                if (workDetails.ischeck.equals("1") && workDetails.checkstatus.equals("1")) {
                                    checkLoginAndOpen("cloud", position);
                                } else if (workDetails.ischeck.equals("1")){
                                    ToastUtil.showToast(WorksDetailActivity.this,"作品集尚未审核通过!");
                                } else {
                                    ToastUtil.showToast(WorksDetailActivity.this,"作品集尚未审核!");
                                }

                                break;
                            case 1:
                                openInHome(position);
                                break;
                            case 2:
                                deleteWorkAt(position);
                                break;
                        }
                    }
                });
                menuWindow.showAsDropDown(v);
            }
        });
        mWorkLv.setAdapter(adapter);
        // The ListView shows this view instead of rows while the adapter is empty.
        mWorkLv.setEmptyView(mEmptyLl);
        mWorkLv.setFocusable(false);
    }

    private void refreshWorks() {

    }

    private void openWorkItem(TrackInfo work) {
    }

    @OnItemClick(R.id.m_work_lv)
    public void OnItemClick(int position){
        // Playback already running is stopped through the bus and by stopping PlayerService before
        // PlayActivity2 starts. The whole workItems list is passed along with the tapped position,
        // and the Serializable cast holds because it is an ArrayList.
        RxBus.get().post("refresh", new TagMessage("stop_play"));
        stopService(new Intent(WorksDetailActivity.this, PlayerService.class));
        Intent intent = new Intent(this, PlayActivity2.class);
        intent.putExtra("data", (Serializable) workItems);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    @OnClick({R.id.m_back_iv, R.id.m_right_iv, R.id.m_share_iv, R.id.m_status_tv})
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_share_iv:

                // Goes through the same phone-binding gate as the row menu; the position is
                // ignored for "works".
                checkLoginAndOpen("works", 0);
                break;
            case R.id.m_right_iv:
                MoreMenuPopup popup = new MoreMenuPopup(this);
                popup.setListener(new IndexCallback() {
                    @Override
                    public void onIndex(int index) {
                    }
                });
                popup.showAsDropDown(mRightIv);
                break;
            case R.id.m_status_tv:
                // Only a status other than "1" opens the review status screen. checkstatus and id
                // must be decimal integer strings, or Integer.parseInt throws
                // NumberFormatException.
                if (!workDetails.checkstatus.equals("1")) {
                    intent.setClass(WorksDetailActivity.this, VerifyStatusActivity.class);
                    intent.putExtra("type", "作品集");
                    intent.putExtra("status", Integer.parseInt(workDetails.checkstatus));
                    intent.putExtra("title", workDetails.title);
                    intent.putExtra("id", Integer.parseInt(workDetails.id));
                    startActivity(intent);
                }
                break;
        }
    }

    private void deleteWorkAt(int position) {
    }

    /**
     * Built while the activity is constructed, so it uses the main thread's looper. Returning
     * false also lets the Handler's own handleMessage run, which does nothing by default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    adapter.setItems(workItems);
                    adapter.notifyDataSetChanged();
                    // For example, three items give the label 所有作品（3集）.
                    mWorkNumTv.setText("所有作品（" + workItems.size() + "集）" );
                    break;
                case MSG_RELOAD_WORKS:
                    refreshWorks();
                    break;
                case MSG_OPEN_ITEM:
                    // arg1 holds the position stored by checkLoginAndOpen, and workItems must
                    // still have that index when the message is handled.
                    openWorkItem(workItems.get(msg.arg1));
                    break;
            }
            return false;
        }
    });

    /**
     * Receives "refresh" posts on the main thread while the activity stays registered, including
     * the ones openInHome sends.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            })
    public void onRefresh(final TagMessage message) {
    }

}
