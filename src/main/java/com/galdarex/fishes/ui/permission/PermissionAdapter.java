/*
 * Supplies the rows of the permission list: each row shows one permission's display name followed
 * by a usage label, and that permission's tip text. The activity hands in two parallel lists
 * through the setters before attaching the adapter; tips decides the row count and descriptions is
 * read at the same position, so descriptions must be at least as long as tips. Rows are reused
 * through the ViewHolder stored as each view's tag.
 */
package com.galdarex.fishes.ui.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;

import java.util.List;

public class PermissionAdapter extends BaseAdapter {
    Context context;
    List<String> tips;
    List<String> descriptions;

    public PermissionAdapter(Context context) {
        this.context = context;
    }

    public void setTips(List<String> tips) {
        this.tips = tips;
    }

    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }

    @Override
    public int getCount() {
        // Zero rows until setTips is given a list, so a null tips list shows an empty list instead
        // of failing.
        return tips == null ? 0 : tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the layout parameters declared on the row's root view
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_permission, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null description, as for a permission with no display name, is printed as the text
        // null before the label by string concatenation.
        holder.mPermissionTv.setText(descriptions.get(position)+"使用说明:");
        holder.mTipTv.setText(tips.get(position));
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.m_permission_tv)
        TextView mPermissionTv;
        @BindView(R.id.m_tip_tv)
        TextView mTipTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
