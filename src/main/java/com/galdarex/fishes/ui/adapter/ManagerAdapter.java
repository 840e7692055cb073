/*
 * Backs a ListView-style list of TrackInfo entries. Each row shows a title, an anchor avatar and
 * name, a singer, and a tick icon that toggles on tap. The caller supplies the entries with
 * setItems and a position-to-checked map with setCheckedMap. The adapter reads and writes that
 * shared map, so the caller sees the selection through its own reference. Rows are recycled
 * through a ViewHolder kept in the view tag. Both setters only store references, so
 * notifyDataSetChanged must follow before visible rows change.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerAdapter extends BaseAdapter {

    Context context;

    ArrayList<TrackInfo> items;
    /**
     * Keyed by row position, not by item, and a missing key counts as unchecked. It must be set
     * before the first getView, since binding reads it unconditionally.
     */
    HashMap<Integer, Boolean> checkedMap;

    public ManagerAdapter(Context context) {
        this.context = context;
    }

    public void setCheckedMap(HashMap<Integer, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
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
        ViewHolder holder = null;
        // A fresh row creates a ViewHolder and tags itself with it; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_manager, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TrackInfo item = items.get(position);

        // The title falls back in order: delAd if non-empty, else mixFileName, else voiceId. For
        // example, with an empty delAd and a mixFileName of "a.mp3", the row shows "a.mp3".
        if (StringUtil.isEmptyText(item.delAd)) {
            if (StringUtil.isEmptyText(item.mixFileName)) {
                holder.mTitleTv.setText(item.voiceId);
            } else {
                holder.mTitleTv.setText(item.mixFileName);
            }
        } else {
            holder.mTitleTv.setText(item.delAd);
        }

        // The anchor is looked up by the rawPcmFileName value, and no match shows the default user
        // icon.
        Anchor anchor = AnchorManager.instance().getAnchorByName(item.rawPcmFileName);

        if (anchor != null) {
            ViewHelper.setAnchorAvatar(context, holder.mHeadIv, anchor);
        } else {
            holder.mHeadIv.setImageResource(R.mipmap.ic_user_def);
        }

        holder.mAnchorTv.setText(item.rawPcmFileName);

        // An empty singer shows the placeholder "无" rather than a blank.
        if (StringUtil.isEmptyText(item.singer)) {
            holder.mMusicTv.setText("无");
        } else {
            holder.mMusicTv.setText(item.singer);
        }

        // Null and false both mean unchecked, and the null check comes first so a missing key is
        // never unboxed.
        if (checkedMap.get(position) == null || !checkedMap.get(position)) {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
        } else {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
        }

        final ViewHolder clickHolder = holder;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips the map entry for this position and updates the icon directly
                // through the captured holder, with no rebind.
                if (checkedMap.get(position) == null || !checkedMap.get(position)) {
                    checkedMap.put(position, true);
                    clickHolder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
                } else {
                    checkedMap.put(position, false);
                    clickHolder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
                }
            }
        });

        return convertView;
    }

    public void setItems(ArrayList<TrackInfo> items) {
        this.items = items;
    }

    static class ViewHolder {
        @BindView(R.id.m_choice_iv)
        ImageView mChoiceIv;
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_head_iv)
        ImageView mHeadIv;
        @BindView(R.id.m_anchor_tv)
        TextView mAnchorTv;
        @BindView(R.id.m_music_tv)
        TextView mMusicTv;
        @BindView(R.id.root)
        RelativeLayout root;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
