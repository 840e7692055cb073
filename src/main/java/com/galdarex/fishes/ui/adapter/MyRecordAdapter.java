/*
 * Shows recorded tracks in a list, one row per TrackInfo, with a title, anchor avatar and name,
 * record time, music, audit status, and play, export and more buttons. Button taps go to an
 * OnRecordActionListener. Play state is shared across rows through playingPosition, the one
 * current row, and playStates, which holds that row's play or pause flag. getView reads and prunes
 * this state, and the play button's click handler changes it.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.export.ReviewStatus;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.ui.works.VerifyStatusActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecordAdapter extends BaseAdapter {
    OnRecordActionListener listener;
    Context context;
    ArrayList<TrackInfo> items;
    /**
     * This is the index of the current row; -1 means no row is current.
     */
    public int playingPosition = -1;
    /**
     * Maps a row position to whether its track is playing. Other rows lose their entries when
     * drawn and a row switch clears the map, so normally only the current row keeps one.
     */
    HashMap<Integer, Boolean> playStates = new HashMap<>();

    public MyRecordAdapter(Context context) {
        this.context = context;
    }

    private void openVerifyStatus(TrackInfo trackInfo, View view) {
        VerifyStatusActivity.launch(context, trackInfo);
    }

    /**
     * The listener is reset first because the view may be recycled from a row that had one. The
     * label is hidden unless ReviewStatus.isShareable accepts the upload status, volume ratio and
     * loopTime. If it is shown, loopTime values 0, 2 and 3 give a label that opens
     * VerifyStatusActivity when tapped. A value of 1 gives a label with no tap action, and any
     * other value leaves the text unchanged.
     */
    private void bindAuditStatus(TextView textView, TrackInfo trackInfo) {
        textView.setOnClickListener(null);
        textView.setClickable(false);

        if (!ReviewStatus.isShareable(trackInfo.uploadStatus, trackInfo.musicVolumeRatio, trackInfo.loopTime)) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        switch (trackInfo.loopTime) {
            case 0:
                textView.setText("审核中 ›");
                break;
            case 1:
                textView.setText("已审核");
                // This returns rather than breaks, so this state gets no click listener.
                return;
            case 2:
                textView.setText("未通过 ›");
                break;
            case 3:
                textView.setText("撤销审核 ›");
                break;
            default:
                return;
        }

        textView.setOnClickListener(v -> openVerifyStatus(trackInfo, v));

    }


    public void setRecords(ArrayList<TrackInfo> records) {
        this.items = records;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title uses delAd when it is set, otherwise mixFileName, otherwise voiceId.
        final TrackInfo trackInfo = items.get(position);
        // title
        if (StringUtil.isEmptyText(trackInfo.delAd)) {
            if (StringUtil.isEmptyText(trackInfo.mixFileName)) {
                holder.mTitleTv.setText(trackInfo.voiceId);
            } else {
                holder.mTitleTv.setText(trackInfo.mixFileName);
            }
        } else {
            holder.mTitleTv.setText(trackInfo.delAd);
        }
        // 主播
        String rawPcmFileName = CommonUtils.removeSoundEffectParts(trackInfo.rawPcmFileName);
        // Only the first ';'-separated part of the cleaned name is used to look up the anchor,
        // while the label below shows the whole cleaned name. The context is cast to Activity for
        // the image loader, so the adapter must be built with an Activity.
        Anchor anchor = AnchorManager.instance().getAnchorByName(rawPcmFileName.split(";")[0]);
        if (anchor != null) {
            ImageLoader.with((Activity) context).placeholder(R.mipmap.default_face)
                    .setModel(anchor.getDetail().getAnchor().getIcon()).intoView(holder.mHeadIv);
        } else {
            holder.mHeadIv.setImageResource(R.mipmap.default_face);
        }
        if (StringUtil.isEmptyText(rawPcmFileName)) {
            holder.mAnchorTv.setText(context.getString(R.string.主播_) + "无");
        } else {
            holder.mAnchorTv.setText(context.getString(R.string.主播_) + rawPcmFileName);
        }
        // record time
        holder.mTimeTv.setText(trackInfo.recordName.substring(0, 16));
        // audit status
        bindAuditStatus(holder.mAuditStatusTv, trackInfo);
        // music
        if (StringUtil.isEmptyText(trackInfo.singer)) {
            holder.mMusicTv.setText(context.getString(R.string.音乐) + "无");
        } else {
            holder.mMusicTv.setText(context.getString(R.string.音乐) + trackInfo.singer);
        }
        // Shows the playing row's stored play or pause state; a playing row with no stored state
        // is marked as playing.
        if (playingPosition == position) {
            if (playStates.get(playingPosition) == null) {
                playStates.put(playingPosition, true);
            }
            holder.mPlayIv.setImageResource(playStates.get(playingPosition)
                    ? R.mipmap.icon_loop_pause : R.mipmap.icon_loop_play);
        } else {
            holder.mPlayIv.setImageResource(R.mipmap.icon_loop_play);
            // Every other row has its entry removed as it is drawn, so a stale flag does not
            // survive once a row stops being current.
            playStates.remove(position);
        }
        // The click listener updates this holder's icon directly instead of redrawing the list.
        final ViewHolder holderRef = holder;
        holder.mPlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current row toggles it: a true flag pauses the track, and a false or
                // missing flag resumes it, each time with isNewPlay false. Tapping another row
                // makes it current, resets the map and reports a new play, then redraws the list
                // so the old row's icon goes back to play. For example, tapping row 2 while row 0
                // plays gives playingPosition 2, map {2=true} and onPlay(track, true, true).
                if (playingPosition == position) {
                    if (playStates.get(position) != null && playStates.get(position)) {
                        if (playStates.get(position)) {//暂停
                            holderRef.mPlayIv.setImageResource(R.mipmap.icon_loop_play);
                            playStates.put(playingPosition, false);
                            listener.onPlay(trackInfo, false, false);
                        } else {//播放
                            holderRef.mPlayIv.setImageResource(R.mipmap.icon_loop_pause);
                            playStates.put(playingPosition, true);
                            listener.onPlay(trackInfo, false, true);
                        }
                    } else {//播放
                        holderRef.mPlayIv.setImageResource(R.mipmap.icon_loop_pause);
                        listener.onPlay(trackInfo, false, true);
                        playStates.put(playingPosition, true);
                    }
                } else {
                    playingPosition = position;
                    playStates.clear();
                    playStates.put(playingPosition, true);
                    listener.onPlay(trackInfo, true, true);
                    notifyDataSetChanged();
                }

            }
        });
        // The export and more taps pass the row's track straight to the listener; the more tap
        // also passes the position captured when the row was drawn.
        holder.mExportIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExport(trackInfo);
            }
        });
        holder.mMoreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMore(trackInfo, position);
            }
        });
        return convertView;
    }

    /**
     * This must be set before any button is tapped, because the click handlers call the listener
     * directly.
     */
    public void setListener(OnRecordActionListener listener) {
        this.listener = listener;
    }

    static class ViewHolder {
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_head_iv)
        CircleImageView mHeadIv;
        @BindView(R.id.m_more_iv)
        ImageView mMoreIv;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_export_iv)
        ImageView mExportIv;
        @BindView(R.id.m_anchor_tv)
        TextView mAnchorTv;
        @BindView(R.id.m_music_tv)
        TextView mMusicTv;
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.m_work_audit_status_tv)
        TextView mAuditStatusTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Record list action interface
     */
    public interface OnRecordActionListener {
        /**
         * isNewPlay is true only when a tap switches the current row; isPlay is true to start or
         * resume and false to pause.
         */
        void onPlay(TrackInfo recordDetailsItem, boolean isNewPlay, boolean isPlay);

        void onExport(TrackInfo recordDetailsItem);

        void onMore(TrackInfo recordDetailsItem, int position);
    }
}
