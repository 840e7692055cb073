/*
 * Shows a plain list of anchors, each row with an avatar, a name prefixed with "主播：" and an
 * introduction, using the standard BaseAdapter view-recycling pattern with a tag-held holder.
 */
package com.galdarex.fishes.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.util.ImageLoader;

import text.util.chars.StringUtil;

import java.util.List;

public class AnchorsAdapter extends BaseAdapter {

    Context context;
    private List<AnchorDetails.AnchorsBean> anchors;

    int selectedPosition = -1;

    public AnchorsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list reference only; the caller must call notifyDataSetChanged to redraw.
     */
    public void setAnchors(List<AnchorDetails.AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself, so getCount must be non-zero before this is called.
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnchorsHolder anchorsHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_real, null);
            anchorsHolder = new AnchorsHolder();
            anchorsHolder.headView = (ImageView) convertView.findViewById(R.id.m_head_iv);
            anchorsHolder.introView = (TextView) convertView.findViewById(R.id.m_desc_tv);
            anchorsHolder.nameView = (TextView) convertView.findViewById(R.id.m_name_tv);
            convertView.setTag(anchorsHolder);
        } else {
            anchorsHolder = (AnchorsHolder) convertView.getTag();
        }
        AnchorDetails.AnchorsBean anchorsBean = anchors.get(position);
        // An empty icon URL falls back to the bundled default avatar; otherwise the image is
        // loaded through ImageLoader, which needs context to be an Activity.
        if (StringUtil.isEmptyText(anchorsBean.getAnchor().getIcon())) {
            anchorsHolder.headView.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader.with((Activity) context).useDefaultOptions().setModel(anchorsBean.getAnchor().getIcon()).intoView(anchorsHolder.headView);
        }
        // The name and introduction are set on every bind, so recycled rows never keep old text.
        anchorsHolder.nameView.setText("主播："+anchorsBean.getAnchor().getName());
        anchorsHolder.introView.setText(anchorsBean.getAnchor().getIntroduce());
        return convertView;
    }

    private static class AnchorsHolder {

        ImageView headView;
        TextView nameView;
        TextView introView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
