/*
 * Binds a list of Anchor entries to rows showing avatar, name, character line, promo tag and vip
 * badge, and lets the user preview a sample, pick an emotion sample, apply the voice, or save the
 * anchor to a local collection. Per-row interaction state lives in adapter fields:
 * selectedPosition marks the row whose play control is toggled on, and childPositions records the
 * emotion sample last started in each row, which the use button later reads. Preview and use
 * clicks are reported through playCallback, and saves go through AnchorCollectionDao and then
 * changeListener. Collecting needs the MANAGE_EXTERNAL_STORAGE permission; without it the anchor
 * is parked in pendingDetail, which getPendingBundle and restoreState can carry over and
 * collectPending completes.
 */
package com.galdarex.fishes.ui.adapter;

import lib.log.core.Logger;

import text.util.chars.StringUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.CircleImageView;
import com.my.widget.GradientView;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.audio.callback.PlaybackListener;
import com.galdarex.fishes.audio.callback.PositionDispatcher;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AnchorCollectionDao;
import com.galdarex.fishes.bl.bizinterface.model.AnchorCollectionBean;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter;
import com.galdarex.fishes.ui.adapter.rv.EmotionAdapter;
import com.galdarex.fishes.ui.adapter.rv.NoReuseLayoutManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.UserSettings;



import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnchorAdapter extends BaseAdapter {

    Context context;
    private List<Anchor> anchors;
    private boolean expanded = false;
    /**
     * Row whose play control is toggled on, or -1 for none; that row's play text shows the pause
     * string instead of the preview string.
     */
    private int selectedPosition = -1;

    int category = 0;

    /**
     * Chooses the row layout in getView: "9" shows the emotion sample list for every row with
     * samples, and "99" shows it only for anchors flagged isEmotion.
     */
    String styleType;

    /**
     * Receives onComplete(url, true/false) when a preview is toggled and onProgress(position) when
     * the use button is pressed; it is called without a null check, so it must be set before any
     * of those clicks.
     */
    DownloadListener playCallback;

    /**
     * Optional; told after a collection is saved so the owner can refresh related views.
     */
    DoneCallback changeListener;

    /**
     * Anchor whose collect click was deferred for lack of storage permission, or null when nothing
     * is waiting.
     */
    private AnchorDetail pendingDetail;

    public AnchorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list reference only; the caller must call notifyDataSetChanged for rows to
     * redraw.
     */
    public void setAnchors(List<Anchor> anchors, int category) {
        this.anchors = anchors;
        this.category = category;
    }

    public void setPlayCallback(DownloadListener playCallback) {
        this.playCallback = playCallback;
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }

    /**
     * Drops the play selection and every recorded emotion choice, so the next bind starts all rows
     * unselected.
     */
    public void resetSelection() {
        selectedPosition = -1;
        selectedChild = -1;
        parentPosition = -1;
        childPositions.clear();
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Rows are reused through the tag-held ViewHolder, so every branch below must set each
            // view's text and visibility explicitly or a recycled row keeps the old values.
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.anchor_sample_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.m_name_tv);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.m_desc_tv);
            viewHolder.collectIcon = convertView.findViewById(R.id.m_collect_iv);
            viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.m_head_iv);
            viewHolder.anchorTag = (GradientView) convertView.findViewById(R.id.m_anchor_tv);
            viewHolder.labelView = (GradientView) convertView.findViewById(R.id.m_lable_tv);
            viewHolder.playView = (TextView) convertView.findViewById(R.id.m_play_tv);
            viewHolder.useView = (TextView) convertView.findViewById(R.id.m_use_tv);
            viewHolder.emotionList = (RecyclerView) convertView.findViewById(R.id.emotion_rv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AnchorDetail anchorDetail = this.anchors.get(position).getDetail();
        if (StringUtil.hasText(anchorDetail.getAnchor().getName())) {
            viewHolder.nameView.setText(anchorDetail.getAnchor().getName());
        }
        // A null character line becomes an empty string so a recycled row never keeps the previous
        // anchor's text.
        viewHolder.descView.setText(anchorDetail.getAnchor().getCharacter() == null ? "" : anchorDetail.getAnchor().getCharacter());
        viewHolder.descView.setSelected(true);

        if (this.anchors.get(position) != null) {
            if (StringUtil.isEmptyText(this.anchors.get(position).getDetail().getAnchor().getIcon())) {
                viewHolder.headImage.setImageResource(this.anchors.get(position).getIcon());
            } else {
                // Casts context to Activity, so this adapter must be built with an Activity
                // whenever any anchor has a non-empty icon URL.
                ImageLoader.with((Activity) context)
                        .placeholder(R.mipmap.woman_1)
                        .setModel(this.anchors.get(position).getDetail().getAnchor().getIcon())
                        .intoView(viewHolder.headImage);
            }
        }

        // Tag "1" shows the 最新 label and "2" the 最热 label; any other non-empty value hides the
        // label, just like an empty tag.
        if (StringUtil.isEmptyText(anchorDetail.getAnchor().getTag())) {
            viewHolder.labelView.setVisibility(View.GONE);
        } else {
            viewHolder.labelView.setVisibility(View.VISIBLE);
            if (anchorDetail.getAnchor().getTag().equals("1")) {
                viewHolder.labelView.setText(context.getString(R.string.最新));
            } else if (anchorDetail.getAnchor().getTag().equals("2")) {
                viewHolder.labelView.setText(context.getString(R.string.最热));
            } else {
                viewHolder.labelView.setVisibility(View.GONE);
            }
            viewHolder.labelView.setContentColor(Color.parseColor("#FF6363"));
            viewHolder.anchorTag.setContentColor(Color.parseColor("#FF6363"));
            viewHolder.anchorTag.setBgColor(Color.parseColor("#FFEFEF"));
        }
        //issvip 为 1 时为金牌主播，否则为普通主播
        if (anchorDetail.getAnchor().getIssvip() != null) {
            viewHolder.anchorTag.setVisibility(View.VISIBLE);
            if (anchorDetail.getAnchor().getIssvip().equals("1")) {
                viewHolder.anchorTag.setText(context.getString(R.string.金牌主播));
                viewHolder.anchorTag.setContentColor(Color.parseColor("#E59E04"));
                viewHolder.anchorTag.setBgColor(Color.parseColor("#FFEAC7"));
            } else {
                viewHolder.anchorTag.setText(context.getString(R.string.普通主播));
                viewHolder.anchorTag.setContentColor(Color.parseColor("#467EFF"));
                viewHolder.anchorTag.setBgColor(Color.parseColor("#EFF4FF"));
            }
        } else {
            viewHolder.anchorTag.setVisibility(View.GONE);
        }

        // Collection state is read from the DAO on every bind, matching on both id and name, so a
        // save followed by notifyDataSetChanged flips the icon.
        boolean collected = AnchorCollectionDao.getInstance().existsByIdAndName(anchorDetail.getAnchor().getId(), anchorDetail.getAnchor().getName());
        if (collected) {
            viewHolder.collectIcon.setImageResource(R.mipmap.icon_collect);
        } else {
            viewHolder.collectIcon.setImageResource(R.mipmap.icon_uncollect);
        }


        viewHolder.useView.setText(context.getString(R.string.使用));

        if (selectedPosition == position) {
            viewHolder.playView.setText(context.getString(R.string.暂停));
        } else {
            viewHolder.playView.setText(context.getString(R.string.试听));
        }

        // && binds tighter than ||, so this reads: samples exist AND (styleType is "9" OR
        // (styleType is "99" AND the anchor isEmotion)); for example styleType "99" with isEmotion
        // false falls to the plain play button.
        if (!anchorDetail.getSample().isEmpty() && ("9".equals(styleType) || "99".equals(styleType) && this.anchors.get(position).isEmotion())) {
            viewHolder.playView.setVisibility(View.GONE);
            viewHolder.emotionList.setVisibility(View.VISIBLE);
            // A new EmotionAdapter is built on every bind, so the selected sample is restored from
            // childPositions instead of kept in the child adapter.
            EmotionAdapter emotionAdapter = new EmotionAdapter(context);
            emotionAdapter.setData(anchorDetail.getSample());


            // selectedChild and parentPosition are shared scratch fields rewritten for each
            // emotion row just before being handed to its EmotionAdapter; for example with
            // childPositions {3→1}, binding row 3 gives parentPosition 3 and selectedChild 1, and
            // binding row 4 gives -1 and -1.
            if (childPositions.get(position) == null) {
                selectedChild = -1;
                parentPosition = -1;
            } else {
                parentPosition = position;
                selectedChild = childPositions.get(position);
            }

            emotionAdapter.setSelectedIndex(selectedChild);
            emotionAdapter.setPlayPosition(selectedChild, parentPosition);
            emotionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View view, int childPosition) {
                    Logger.d("childPosition = " + childPosition);
                }
            });
            emotionAdapter.setListener(new PlaybackListener() {
                @Override
                public void onProgressPosition(int childPosition, int totalDuration) {
                    Logger.d("position = " + position + ";child = " + childPosition);
                    // Records the sample index for this row so the use button and later rebinds
                    // know which emotion is chosen.
                    childPositions.put(position, childPosition);
                }

                @Override
                public void onStart(int nextPos, int totalDuration) {
                    Logger.d("position = " + position + ";child = " + nextPos);
                    childPositions.put(position, nextPos);
                }

                @Override
                public void onStop(int childPosition, int totalDuration) {
                    Logger.d("position = " + position + ";child = " + childPosition);
                }

                @Override
                public void onSeek(int totalDuration, int seekBarProgress) {
                    // Seek events are forwarded with this listener as the source rather than
                    // handled per row.
                    PositionDispatcher.dispatchProgress(this, totalDuration, seekBarProgress);
                }
            });
            viewHolder.emotionList.setLayoutManager(new NoReuseLayoutManager(context, RecyclerView.HORIZONTAL, false));
            viewHolder.emotionList.setAdapter(emotionAdapter);
        } else {
            viewHolder.playView.setVisibility(View.VISIBLE);
            viewHolder.emotionList.setVisibility(View.GONE);
            viewHolder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before switching the preview, a "stop_play" message is posted on the
                    // "refresh" tag and PlayerService is stopped, so other playback halts first.
                    RxBus.get().post("refresh", new TagMessage("stop_play"));
                    Intent playerService = new Intent(context, PlayerService.class);
                    context.stopService(playerService);
                    String path = anchors.get(position).getDetail().getAnchor().getUrl();
                    // Toggle: tapping the selected row clears the selection and reports false;
                    // tapping another row selects it and reports true; e.g. selectedPosition 2,
                    // tap row 5 gives 5 and onComplete(url, true).
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                        playCallback.onComplete(path, false);
                    } else {
                        selectedPosition = position;
                        playCallback.onComplete(path, true);
                    }
                    // Redraws all rows so only the newly selected row shows the pause text.
                    notifyDataSetChanged();
                }
            });
        }
        // The position tag and the click handler below are set for every row, including emotion
        // rows where playView is hidden.
        viewHolder.playView.setTag(position);
        viewHolder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.get().post("refresh", new TagMessage("stop_play"));
                Intent playerService = new Intent(context, PlayerService.class);
                context.stopService(playerService);
                String path = anchors.get(position).getDetail().getAnchor().getUrl();
                if (selectedPosition == position) {
                    selectedPosition = -1;
                    playCallback.onComplete(path, false);
                } else {
                    selectedPosition = position;
                    playCallback.onComplete(path, true);
                }
                notifyDataSetChanged();
            }
        });
        viewHolder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check guards the next lookup: the row must have a recorded sample index
                // inside the sample list, and that sample must have a non-null style; e.g. {3→1}
                // with two samples on row 3 uses sample 1.
                if (anchorDetail.getSample() != null
                        && !anchorDetail.getSample().isEmpty()
                        && childPositions.get(position) != null
                        && childPositions.get(position) >= 0
                        && childPositions.get(position) < anchorDetail.getSample().size()
                        && anchorDetail.getSample().get(childPositions.get(position)) != null
                        && anchorDetail.getSample().get(childPositions.get(position)).getStyle() != null) {
                    AnchorDetail.SampleBean sample = anchorDetail.getSample().get(childPositions.get(position));
                    UserSettings.getInstance().setIsVoiceEmotion(true);
                    UserSettings.getInstance().setVoiceEmotion(sample.getStyle());
                    UserSettings.getInstance().setVoiceDegree(sample.getDegree());
                } else {
                    // Without a usable sample the emotion settings are cleared to false and empty
                    // strings, so a plain voice is applied.
                    UserSettings.getInstance().setIsVoiceEmotion(false);
                    UserSettings.getInstance().setVoiceEmotion("");
                    UserSettings.getInstance().setVoiceDegree("");
                }


                // Reports the row to playCallback after the voice settings are stored, so the
                // receiver reads the updated UserSettings.
                playCallback.onProgress(position);
            }
        });

        viewHolder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 检查存储权限
                if (!PermissionUtil.hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    // 保存待收藏的主播信息
                    pendingDetail = anchorDetail;
                    ArrayList<String> rationales = new ArrayList<>();
                    rationales.add("存储权限用于缓存收藏主播数据，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    // The rationale and permission lists are passed in matching order to the
                    // permission screen; the click returns here and the save is left to
                    // collectPending.
                    CommonUtils.startPermissionActivity(context, rationales, permissions);
                    return;
                }
                // 有权限，直接收藏并重置 pendingDetail
                pendingDetail = null;
                // This path saves without checking for an existing entry, unlike collectPending.
                collectAnchor(anchorDetail);
            }
        });
        return convertView;
    }

    /**
     * 将主播收藏保存到 AnchorCollectionDao，并通知监听器刷新.
     *
     * @param detail 目标主播详情
     */
    private void collectAnchor(AnchorDetail detail) {
        AnchorCollectionBean colBean = new AnchorCollectionBean();
        colBean.setAnchorId(detail.getAnchor().getId());
        colBean.setName(detail.getAnchor().getName());
        colBean.setType(detail.getAnchor().getType());
        // Only id, name and type are stored, which is why restoreState needs to rebuild just those
        // three fields.
        AnchorCollectionDao.getInstance().save(colBean);
        if (changeListener != null) {
            changeListener.onDone();
        }
        // Redraws rows so the collect icon reflects the new DAO state.
        notifyDataSetChanged();
    }

    private static class ViewHolder {

        TextView playView;
        TextView useView;
        TextView nameView;
        TextView descView;
        GradientView anchorTag;
        CircleImageView headImage;
        GradientView labelView;
        RecyclerView emotionList;
        ImageView collectIcon;
    }

    int selectedChild = -1;

    int parentPosition = -1;

    /**
     * Row position to last started emotion sample index; filled by the PlaybackListener callbacks
     * and emptied only by resetSelection.
     */
    HashMap<Integer, Integer> childPositions = new HashMap<>();


    /**
     * Returns -1 when the row has no recorded emotion sample.
     */
    public Integer getChildPosition(int position) {
        if (!(childPositions.get(position) == null)) {
            return childPositions.get(position);
        } else {
            return -1;
        }
    }

    /**
     * 若有待收藏的主播、已获存储权限且尚未收藏，则执行收藏。
     */
    public void collectPending() {
        // pendingDetail is cleared before the checks, so a pending anchor is tried only once even
        // if permission is still missing.
        AnchorDetail detail = pendingDetail;
        pendingDetail = null;
        if (detail != null) {
            if (PermissionUtil.hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                if (!AnchorCollectionDao.getInstance().existsByIdAndName(
                        detail.getAnchor().getId(), detail.getAnchor().getName())) {
                    collectAnchor(detail);
                }
            }
        }
    }

    /**
     * 返回待收藏主播信息.
     *
     * @return 包含 id/name/type 的 Bundle，若无待收藏则为 null
     */
    public Bundle getPendingBundle() {
        // Null when nothing is waiting, so the caller can skip saving state.
        if (pendingDetail == null) return null;
        Bundle b = new Bundle();
        b.putString("id", pendingDetail.getAnchor().getId());
        b.putString("name", pendingDetail.getAnchor().getName());
        b.putString("type", pendingDetail.getAnchor().getType());
        return b;
    }

    /**
     * 从 Bundle 恢复待收藏主播信息.
     *
     * @param bundle 保存的 Bundle，可为 null
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null) return;
        // Rebuilds only the anchor's id, name and type, which is all collectAnchor and the
        // duplicate check read.
        AnchorDetail.AnchorBean anchor = new AnchorDetail.AnchorBean();
        anchor.setId(bundle.getString("id"));
        anchor.setName(bundle.getString("name"));
        anchor.setType(bundle.getString("type"));
        pendingDetail = new AnchorDetail();
        pendingDetail.setAnchor(anchor);
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setChangeListener(DoneCallback changeListener) {
        this.changeListener = changeListener;
    }

    public String getStyleType() {
        return styleType;
    }
}
