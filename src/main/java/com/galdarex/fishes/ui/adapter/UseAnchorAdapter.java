/*
 * Lists voice anchors in an AdapterView plus one trailing cell showing an add icon, so the count
 * is the anchor count plus one. Each anchor cell shows its name and a selected state on its row
 * layout. The avatar comes from AnchorManager when it knows an anchor of that name. A badge
 * appears when the bean's svip flag is "1". getView and getSelectedAnchor both read
 * selectedPosition; callers set it and must refresh the list themselves.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.RoundImageView;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;

import java.util.List;

public class UseAnchorAdapter extends BaseAdapter {
    Context context;
    private List<AnchorDetail.AnchorBean> anchors;
    /**
     * Index of the selected cell, starting at the first anchor; when it equals anchors.size() it
     * points at the add cell.
     */
    int selectedPosition = 0;

    public UseAnchorAdapter(Context context) {
        this.context = context;
    }

    public AnchorDetail.AnchorBean getSelectedAnchor() {
        // With three anchors, selectedPosition 3 is the add cell and yields null; a null list also
        // yields null.
        if (anchors != null && selectedPosition < anchors.size()) {
            return anchors.get(selectedPosition);
        }
        return null;
    }

    @Override
    public int getCount() {
        // one extra entry for the "add more" button
        return anchors != null ? anchors.size() + 1 : 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position rather than a bean, since the last cell has no bean behind
        // it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_use_anchor, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled anchor view reaching the button cell has its image, name, selection state
        // and svip badge reset here.
        if (position == getCount() - 1) {
            // With a null list getCount is 1, so position 0 is this add cell and anchors is never
            // read.
            viewHolder.mAnchorIv.setImageResource(R.mipmap.icon_more_add);
            viewHolder.mSvipIv.setVisibility(View.GONE);
            viewHolder.mNameTv.setText("");
            // The add cell shows as selected only if selectedPosition was set to its index.
            viewHolder.layout.setSelected(selectedPosition == position);
        } else {
            viewHolder.mNameTv.setText(anchors.get(position).getName());
            viewHolder.layout.setSelected(selectedPosition == position);
            // The avatar needs a full Anchor looked up by name; a name AnchorManager doesn't know
            // falls back to the default icon.
            Anchor anchor = AnchorManager.instance().getAnchorByName(anchors.get(position).getName());
            if(anchor!=null) {
                ViewHelper.setAnchorAvatar(context, viewHolder.mAnchorIv, anchor);
            }else{
                viewHolder.mAnchorIv.setImageResource(R.mipmap.ic_user_def);
            }

            // Only the exact string "1" shows the badge; null or any other value hides it, which
            // also resets a recycled row.
            if (anchors.get(position).getIssvip() != null) {
                if (anchors.get(position).getIssvip().equals("1")) {
                    viewHolder.mSvipIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mSvipIv.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mSvipIv.setVisibility(View.GONE);
            }

        }
        return view;
    }

    public void setAnchors(List<AnchorDetail.AnchorBean> anchors) {
        this.anchors = anchors;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    static class ViewHolder {
        @BindView(R.id.layout)
        LinearLayout layout;
        @BindView(R.id.m_anchor_iv)
        RoundImageView mAnchorIv;
        @BindView(R.id.svip_iv)
        ImageView mSvipIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
