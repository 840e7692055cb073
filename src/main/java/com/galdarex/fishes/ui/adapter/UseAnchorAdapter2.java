/*
 * Shows voice anchors plus one trailing add cell, with a richer selected state. The selected
 * anchor gets a check icon and a theme-colored name. When its Anchor supports emotions and the
 * bean has a chosen emotion, it also gets an emotion label of at most two characters. Each avatar
 * view is tagged with the icon it was loaded from, so rebinding the same anchor skips the reload.
 * getView and getSelectedAnchor both read selectedPosition; setting it does not redraw on its own.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.GradientView;
import com.my.widget.RoundImageView;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;

import java.util.List;

public class UseAnchorAdapter2 extends BaseAdapter {
    Context context;
    private List<AnchorDetail.AnchorBean> anchors;
    /**
     * Index of the selected cell, starting at the first anchor; when it equals anchors.size() it
     * points at the add cell.
     */
    int selectedPosition = 0;

    public UseAnchorAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public AnchorDetail.AnchorBean getItem(int i) {
        // Null only when no list has been set.
        return anchors != null ? anchors.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setAnchors(List<AnchorDetail.AnchorBean> anchors) {
        this.anchors = anchors;
    }

    @Override
    public int getCount() {
        // one extra entry for the "add more" button
        return anchors != null ? anchors.size() + 1 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_use_anchor2, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every cell but the last is an anchor; with a null list the only cell is the add cell, so
        // anchors is not read.
        if (position != getCount() - 1) {
            // Null when AnchorManager has no anchor of this name; the emotion label and the avatar
            // both check for that.
            Anchor anchor = AnchorManager.instance().getAnchorByName(anchors.get(position).getName());
            AnchorDetail.AnchorBean bean = anchors.get(position);
            viewHolder.mNameTv.setText(anchors.get(position).getName());
            if (selectedPosition == position) {
                viewHolder.mAnchorSelectedIv.setVisibility(View.VISIBLE);
                viewHolder.mNameTv.setTextColor(context.getColor(R.color.theme_color));
                if (anchor != null && anchor.isEmotion()) {
                    // -1 means no emotion was chosen for this bean; any other value indexes the
                    // anchor's sample list.
                    int emotionIndex = bean.getSelectEmotionIndex();
                    if (emotionIndex != -1){
                        String emotion = anchor.getDetail().getSample().get(emotionIndex).getName();
                        if(!StringUtil.isEmptyText(emotion)) {
                            // Labels are cut to two characters, so a four-character emotion name
                            // shows only its first two.
                            if (emotion.length() > 2) {
                                emotion = emotion.substring(0, 2);
                            }

                            viewHolder.mEmotionTv.setText(emotion);
                            viewHolder.mEmotionTv.setVisibility(View.VISIBLE);
                        }
                    }else {
                        viewHolder.mEmotionTv.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.mEmotionTv.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the check icon's space, so the cell's layout
                // matches the selected case.
                viewHolder.mAnchorSelectedIv.setVisibility(View.INVISIBLE);
                viewHolder.mNameTv.setTextColor(context.getColor(R.color.title_txt));

                viewHolder.mEmotionTv.setVisibility(View.GONE);
            }
            if(anchor!=null) {
                // reload the avatar only when the icon differs from the one already shown
                String icon = anchor.getDetail().getAnchor().getIcon();
                // Reloads when the icon is empty or differs from the icon tagged on this view; a
                // view recycled from another anchor carries that anchor's icon and so reloads.
                if(TextUtils.isEmpty(icon) || !icon.equals(viewHolder.mAnchorIv.getTag(R.id.anchor_head_iv))) {
                    ViewHelper.setAnchorAvatar(context, viewHolder.mAnchorIv, anchor);
                    // Records which icon the view now shows, for the comparison above.
                    viewHolder.mAnchorIv.setTag(R.id.anchor_head_iv,anchor.getDetail().getAnchor().getIcon());
                }
            }else{
                viewHolder.mAnchorIv.setImageResource(R.mipmap.ic_user_def);
                // Clearing the tag makes the next known anchor bound to this view reload its
                // avatar.
                viewHolder.mAnchorIv.setTag(R.id.anchor_head_iv, null);
            }

            // Unlike UseAnchorAdapter, the badge follows the bean's isSVip result rather than
            // comparing the raw flag.
            if (anchors.get(position).isSVip()) {
                viewHolder.mSvipIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSvipIv.setVisibility(View.GONE);
            }

        } else {
            // The button cell resets the selection mark, name color and emotion label left over
            // from a recycled anchor view.
            viewHolder.mAnchorSelectedIv.setVisibility(View.INVISIBLE);
            viewHolder.mNameTv.setTextColor(context.getColor(R.color.title_txt));
            viewHolder.mNameTv.setText("");
            viewHolder.mEmotionTv.setVisibility(View.GONE);
            viewHolder.mAnchorIv.setImageResource(R.mipmap.icon_more_add2);
            // Clearing the tag forces an avatar reload when this view is later reused for an
            // anchor.
            viewHolder.mAnchorIv.setTag(R.id.anchor_head_iv, null);
            viewHolder.mSvipIv.setVisibility(View.GONE);
        }
        return view;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public AnchorDetail.AnchorBean getSelectedAnchor() {
        // A selectedPosition at or past the list size, meaning the add cell, gives null, as does a
        // null list.
        if (anchors != null && selectedPosition < anchors.size()) {
            return anchors.get(selectedPosition);
        }
        return null;
    }

    /**
     * Package-private fields are assigned by the matching ViewHolder_ViewBinding class when
     * ButterKnife.bind runs.
     */
    static class ViewHolder {
        @BindView(R.id.layout)
        LinearLayout layout;
        @BindView(R.id.anchor_selected_iv)
        ImageView mAnchorSelectedIv;
        @BindView(R.id.m_anchor_iv)
        RoundImageView mAnchorIv;
        @BindView(R.id.svip_iv)
        ImageView mSvipIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.emotion_tv)
        GradientView mEmotionTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
